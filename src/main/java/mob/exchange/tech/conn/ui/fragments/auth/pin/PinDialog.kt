/*
 * Builds the "PIN created" alert and remembers the last one built, so show, hide and isShowing act
 * on it. Before getDialog is called they do nothing, and isShowing is false.
 */
package mob.exchange.tech.conn.ui.fragments.auth.pin

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import mob.exchange.tech.conn.R

/**
 * "PIN created": its button goes on with [onNext].
 */
class PinDialog(private val onNext: () -> Unit) {

    var dialog: Dialog? = null
        private set

    val isShowing: Boolean
        get() = dialog?.isShowing == true

    /**
     * Each call builds a new dialog and replaces the one remembered.
     */
    fun getDialog(context: Context, cancelable: Boolean): Dialog =
        AlertDialog.Builder(context)
            .setMessage(R.string.pin_created)
            .setPositiveButton(R.string.pin_ok) { _, _ -> onNext() }
            .setCancelable(cancelable)
            .create()
            .also { dialog = it }

    fun show() {
        dialog?.show()
    }

    fun hide() {
        dialog?.dismiss()
    }
}
