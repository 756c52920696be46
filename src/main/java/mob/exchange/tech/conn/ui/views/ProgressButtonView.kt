/*
 * Wraps the click and enabled state in named calls; setButtonIsEnable only toggles isEnabled,
 * which also stops clicks while false.
 */
package mob.exchange.tech.conn.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/** A screen's main button; while its screen's request runs it is disabled. */
class ProgressButtonView(context: Context, attrs: AttributeSet? = null) : AppCompatButton(context, attrs) {

    fun setOnButtonClicked(action: () -> Unit) = setOnClickListener { action() }

    fun setButtonIsEnable(enable: Boolean) {
        isEnabled = enable
    }
}
