/*
 * Forwards the field's text to the callback as a String after each change has been applied; the
 * two earlier change hooks do nothing.
 */
package mob.exchange.tech.conn.utils.inputlistener

import android.text.Editable
import android.text.TextWatcher

class EditTextChangedListener(
    val listener: (String) -> Unit
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        // A null Editable skips the callback.
        s?.apply { listener(toString()) }
    }
}
