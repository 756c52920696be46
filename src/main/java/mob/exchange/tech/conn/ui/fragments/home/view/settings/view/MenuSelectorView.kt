/*
 * Inflates view_menu_selector into itself, takes the title from the MenuView styleable's title
 * attribute, and lets code set the right-hand text through setExtra.
 */
package mob.exchange.tech.conn.ui.fragments.home.view.settings.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import mob.exchange.tech.conn.R

/**
 * A row of the settings menu: its title (attribute `title`) and, on the right, a value.
 */
class MenuSelectorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        View.inflate(context, R.layout.view_menu_selector, this)
        // The typed array is recycled as soon as the title has been read; it must not be used
        // after recycle.
        context.obtainStyledAttributes(attrs, R.styleable.MenuView).apply {
            // getString returns null when the attribute is absent, which leaves the title empty.
            findViewById<TextView>(R.id.tv_menu_title).text = getString(R.styleable.MenuView_title)
            recycle()
        }
    }

    fun setExtra(extra: String) {
        // The text view is looked up again on each call.
        findViewById<TextView>(R.id.tv_menu_extra).text = extra
    }
}
