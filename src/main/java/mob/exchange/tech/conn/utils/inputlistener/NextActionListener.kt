/*
 * Runs a callback when the keyboard sends its search or next action, or when Enter is pressed
 * down, and reports those events as handled.
 */
package mob.exchange.tech.conn.utils.inputlistener

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

class NextActionListener(
    private val onNext: () -> Unit
) : TextView.OnEditorActionListener {

    override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
        val isOnNextAction: Boolean =
            actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NEXT
        // Only the key-down event of Enter counts, not the matching key-up, and a null KeyEvent
        // counts as false.
        val isEnter = keyEvent?.let {
            it.action == KeyEvent.ACTION_DOWN && it.keyCode == KeyEvent.KEYCODE_ENTER
        } ?: false

        return if (isOnNextAction || isEnter) {
            onNext()
            true
        } else {
            // Returning false leaves every other action to the default handling.
            false
        }
    }
}
