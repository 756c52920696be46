/*
 * EditText helpers for moving the cursor and showing or hiding the soft keyboard.
 */
package mob.exchange.tech.conn.utils.extensions

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

fun EditText.moveCursorToTheEnd() {
    this.setSelection(this.text.length)
}

fun EditText.showKeyboard() {
    requestFocus()
    // Posting defers the request until the view's queue runs, after the focus change.
    post {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }
}

fun EditText.hideKeyboard() {
    clearFocus()
    post {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the view's window token; if the view is detached when the posted block runs, there
        // is no window to hide from.
        imm.hideSoftInputFromWindow(windowToken, 0)
    }
}
