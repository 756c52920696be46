/*
 * Inflates view_menu_toggle into itself, keeps its switch, and labels that switch from the
 * MenuView styleable's title attribute. setListener and setChecked both act on the same switch.
 */
package mob.exchange.tech.conn.ui.fragments.home.view.settings.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import mob.exchange.tech.conn.R

/**
 * A row of the settings menu with a switch (attribute `title` for its label).
 */
class MenuToggleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface ToggleListener {
        fun onChanged(checked: Boolean)
    }

    private val switch: CompoundButton

    init {
        View.inflate(context, R.layout.view_menu_toggle, this)
        // Found once and kept, so the setters never search the layout again.
        switch = findViewById(R.id.sw_menu_toggle)
        context.obtainStyledAttributes(attrs, R.styleable.MenuView).apply {
            switch.text = getString(R.styleable.MenuView_title)
            recycle()
        }
    }

    fun setListener(listener: ToggleListener) {
        // The new listener replaces any earlier one. Only the new state is passed on, not the
        // button.
        switch.setOnCheckedChangeListener { _, checked -> listener.onChanged(checked) }
    }

    fun setChecked(checked: Boolean) {
        // When the state changes, this fires the listener set by setListener. Call setChecked
        // before setListener to show a stored value without triggering a callback.
        switch.isChecked = checked
    }
}
