/*
 * Watches a numeric edit field, cuts digits after the decimal point to maxLimit and corrects
 * leading zeros. Only text that needs no change reaches the callback. Each correction rewrites the
 * field with setText, which fires this watcher again, so the callback runs on that follow-up pass.
 * beforeTextChanged records whether the edit removes the dot from "0.", which lets the zero pass
 * clear the field instead of restoring "0.".
 */
package mob.exchange.tech.conn.utils.inputlistener

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class ZerosAndLengthInputFilter(
    var maxLimit: Int = 100,
    private val editText: EditText,
    private val onTextChanged: (String) -> Unit
) : TextWatcher {
    /**
     * Set on every beforeTextChanged and read in the afterTextChanged that follows it.
     */
    var deletedZeroWithDot = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        deletedZeroWithDot =
            s.toString() == "0." && start == 1 && count == 1 && after == 0
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {

        // Length is checked before zeros. A true result means the field was rewritten, and the
        // callback waits for the re-entrant call.
        if (handleLength(s)) return
        if (handleZeros(s)) return

        s?.apply { onTextChanged.invoke(toString()) }
    }

    private fun handleLength(s: Editable?): Boolean {
        val stringText = s.toString()

        // Empty text has nothing to cut, and the callback receives it as it is.
        if (stringText.isEmpty()) return false

        val limitedString = stringText.getLimitedString(maxLimit)

        if (limitedString != stringText) {
            editText.setText(limitedString)
            editText.setSelection(limitedString.length)
            return true
        }

        return false
    }

    private fun handleZeros(s: Editable?): Boolean {
        val stringText = s.toString()

        // Empty text has no zeros to correct.
        if (stringText.isEmpty()) return false

        // Without this, "0" would be turned back into "0." below, and the dot could never be
        // erased.
        if (deletedZeroWithDot && stringText == "0") {
            editText.setText("")
            return true
        }

        // Example: "007.5" becomes "7.5". "0" and "000" trim to empty and become "0.", and ".5"
        // becomes "0.5".
        val withoutZeros = stringText.trimStart('0').ifEmpty { "0." }
        val corrected = if (withoutZeros[0] == '.') "0$withoutZeros" else withoutZeros

        if (corrected != stringText) {
            editText.setText(corrected)
            editText.setSelection(corrected.length)

            return true
        }
        return false
    }

    private fun String.getLimitedString(maxFraction: Int): String {
        var pointFound = false
        var digits = 0

        // Index of the last allowed fraction digit, or -1 if the limit is not exceeded
        val endIndex =
            indexOfFirst {
                // Counts characters after the first dot and returns true on the maxLimit-th one.
                // With maxLimit 2, "1.2345" stops at index 3 and yields "1.23". With maxLimit 0
                // the count never matches, so nothing is cut.
                if (pointFound) ++digits == maxFraction
                else {
                    if (it == '.') pointFound = true
                    false
                }
            }
        // An endIndex of -1 means the limit was not reached, so the whole string is kept.
        val targetEndIndex = if (endIndex != -1) endIndex + 1 else this.length
        return this.substring(0, targetEndIndex)
    }
}
