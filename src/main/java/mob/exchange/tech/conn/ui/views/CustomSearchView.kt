/*
 * Inflates the search layout into a horizontal row and wires its three parts: text edits go to the
 * listener set by setOnTextChangedListener, and the clear button empties the text and then runs
 * the exit action. Setting shouldAnimate, etMarginStart or horizontalPadding reapplies the whole
 * look, and init applies it once after the views are found.
 */
package mob.exchange.tech.conn.ui.views

import android.animation.LayoutTransition
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.widget.doAfterTextChanged
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.utils.extensions.showKeyboard

/**
 * A search field: an optional search icon, the text and a clear button that also ends the search.
 */
open class CustomSearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val icon: ImageView
    private val editText: EditText
    private val clear: ImageView
    /**
     * Null until set, so edits made before that, the clear button's included, go nowhere.
     */
    private var onTextChanged: ((String) -> Unit)? = null
    private var doOnExit: () -> Unit = {}

    /**
     * Whether the field animates its parts as they show or hide.
     */
    open var shouldAnimate: Boolean = true
        set(value) {
            field = value
            applyLook()
        }

    /**
     * The text's start margin, in dp.
     */
    open var etMarginStart: Int = 8
        set(value) {
            field = value
            applyLook()
        }

    /**
     * The padding on both sides, in dp.
     */
    open var horizontalPadding: Int = 16
        set(value) {
            field = value
            applyLook()
        }

    var text: String
        get() = editText.text.toString()
        set(value) = editText.setText(value)

    init {
        orientation = HORIZONTAL
        inflate(context, R.layout.view_search, this)
        icon = findViewById(R.id.iv_search_icon)
        editText = findViewById(R.id.et_search)
        clear = findViewById(R.id.iv_search_clear)
        editText.doAfterTextChanged { onTextChanged?.invoke(it?.toString().orEmpty()) }
        clear.setOnClickListener {
            // Clearing goes through setText, so the text listener hears the empty text before
            // doOnExit runs.
            editText.setText("")
            doOnExit()
        }
        // Must come after the views are found, because applyLook reaches editText's layout params.
        applyLook()
    }

    /**
     * Reads the three values through their getters, so a subclass's fixed values apply.
     */
    private fun applyLook() {
        layoutTransition = if (shouldAnimate) LayoutTransition() else null
        (editText.layoutParams as LayoutParams).marginStart = dp(etMarginStart)
        setPadding(dp(horizontalPadding), paddingTop, dp(horizontalPadding), paddingBottom)
    }

    fun setSearchIconIsAvailable(available: Boolean) {
        icon.visibility = if (available) View.VISIBLE else View.GONE
    }

    fun setDoOnExit(action: () -> Unit) {
        doOnExit = action
    }

    fun setOnTextChangedListener(listener: (String) -> Unit) {
        onTextChanged = listener
    }

    fun showKeyboard() = editText.showKeyboard()

    /**
     * E.g. 16 dp at density 2.0 gives 32 px; any fraction is dropped rather than rounded.
     */
    private fun dp(value: Int) =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()
}
