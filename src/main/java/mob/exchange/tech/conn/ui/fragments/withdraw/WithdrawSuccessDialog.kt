/*
 * Builds its content once in init; history passes the dialog itself so the caller decides whether
 * to dismiss it, while close only dismisses.
 */
package mob.exchange.tech.conn.ui.fragments.withdraw

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import mob.exchange.tech.conn.R

/**
 * A withdrawal of [amount] sent; "history" hands the dialog to [onHistory].
 */
class WithdrawSuccessDialog(context: Context, amount: String, onHistory: (dialog: Dialog) -> Unit) : Dialog(context) {

    init {
        setContentView(R.layout.dialog_withdraw_success)
        findViewById<TextView>(R.id.tvWithdrawSent).text = context.getString(R.string.withdraw_sent, amount)
        findViewById<TextView>(R.id.btnHistory).setOnClickListener { onHistory(this) }
        findViewById<TextView>(R.id.btnClose).setOnClickListener { dismiss() }
    }
}
