/*
 * Builds the dialog once, at construction, for callers to show through customDialog. The cancel
 * button has no listener, so it only dismisses.
 */
package mob.exchange.tech.conn.ui.dialogs

import android.app.Activity
import android.app.AlertDialog
import mob.exchange.tech.conn.R

/**
 * Asks whether to log out; [onConfirm] runs on yes.
 */
class LogoutDialog(activity: Activity, onConfirm: () -> Unit) {

    val customDialog: AlertDialog = AlertDialog.Builder(activity)
        .setMessage(R.string.log_out_question)
        .setPositiveButton(R.string.log_out) { _, _ -> onConfirm() }
        .setNegativeButton(R.string.log_out_cancel, null)
        .create()
}
