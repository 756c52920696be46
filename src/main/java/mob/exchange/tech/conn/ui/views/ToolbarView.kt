/*
 * Builds its two children in code, not from a layout: first the back button, then a title read
 * from the ToolbarView styleable.
 */
package mob.exchange.tech.conn.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import mob.exchange.tech.conn.R

/** A screen's top bar: a back button and the title (`app:title`). */
class ToolbarView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /** Runs when the back button is tapped. */
    var btnBackClicked: (() -> Unit)? = null

    init {
        gravity = Gravity.CENTER_VERTICAL
        addView(ImageButton(context).apply {
            setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
            contentDescription = context.getString(R.string.kyc_back)
            // The callback is read at tap time, so it can be set after construction; with none
            // set, a tap does nothing.
            setOnClickListener { btnBackClicked?.invoke() }
        })
        val styled = context.obtainStyledAttributes(attrs, R.styleable.ToolbarView)
        addView(TextView(context).apply {
            text = styled.getString(R.styleable.ToolbarView_title)
            textSize = 20f
        })
        // Recycled once the title has been read.
        styled.recycle()
    }
}
