package mob.exchange.tech.conn.utils

import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import mob.exchange.tech.conn.R

/**
 * Actions that several screens offer.
 */
object SharedActions {

    /** Tells that the account's API key lacks a right ([message] says which). */
    fun showKeyAlert(context: Context, @StringRes message: Int, cancelable: Boolean) {
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(R.string.ok, null)
            .setCancelable(cancelable)
            .show()
    }
}
