/*
 * Shows currency transactions in a RecyclerView, one row per record with the amount, creation
 * time, a direction label and a status with a coloured icon. setHistory copies the given records
 * into the adapter's own list and redraws every row. onBindViewHolder passes each record and the
 * withCurrency flag to ViewHolder.bind. bind turns the record's type flags, subtype and status
 * into string and drawable resources.
 */
package mob.exchange.tech.conn.ui.fragments.currency.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.domain.models.CurrencyTransactionHistory
import mob.exchange.tech.conn.domain.models.TransactionStatus
import mob.exchange.tech.conn.utils.Formatter

/** [withCurrency] adds the currency to each amount, for a history of several currencies. */
class CurrencyHistoryDetailAdapter(private val withCurrency: Boolean = false) : RecyclerView.Adapter<CurrencyHistoryDetailAdapter.ViewHolder>() {

    /**
     * Owned by the adapter and changed only by setHistory, so a caller's list can change later
     * without affecting what is shown.
     */
    private val history = mutableListOf<CurrencyTransactionHistory>()

    /**
     * The default parameters look up the four text views once, when the holder is created, rather
     * than on every bind.
     */
    class ViewHolder(
        view: View,
        private val amount: TextView = view.findViewById(R.id.tvAmount),
        private val time: TextView = view.findViewById(R.id.tvTime),
        private val side: TextView = view.findViewById(R.id.tvSide),
        private val status: TextView = view.findViewById(R.id.tvStatus)
    ) : RecyclerView.ViewHolder(view) {

        fun bind(history: CurrencyTransactionHistory, withCurrency: Boolean = false) {
            amount.text = Formatter.amount(history.amount) + if (withCurrency) " ${history.currencyName}" else ""
            time.text = Formatter.standardDateFormat(history.createdAt)
            // The checks run in order, so a record with isTransfer set gets a transfer label even
            // if another flag is also set. Unmatched subtypes fall back to undefined, and
            // spot-to-bank and derivatives-to-bank both read as to_main.
            val sideRes = when {
                history.isTransfer -> when {
                    history.subtype.isSpotToBank() || history.subtype.isDerivativesToBank() -> R.string.to_main
                    history.subtype.isBankToSpot() -> R.string.to_trading
                    history.subtype.isBankToDerivatives() -> R.string.to_derivatives
                    else -> R.string.undefined
                }
                history.isWithdraw -> R.string.withdraw
                history.isDeposit -> R.string.deposit
                history.isConvert -> when {
                    history.subtype.isChainSwitchFrom() -> R.string.convert_from
                    history.subtype.isChainSwitchTo() -> R.string.convert_to
                    else -> R.string.undefined
                }
                else -> R.string.undefined
            }
            side.setText(sideRes)
            val textRes = when (history.status) {
                TransactionStatus.SUCCESS -> R.string.confirmed
                TransactionStatus.FAILED -> R.string.failed
                TransactionStatus.PENDING -> R.string.unconfirmed
                else -> R.string.unknown
            }
            status.setText(textRes)
            // Only SUCCESS and FAILED get their own icons; PENDING and any other status share the
            // yellow one.
            val drawableRes = when (history.status) {
                TransactionStatus.SUCCESS -> R.drawable.rd_trans_status_positive
                TransactionStatus.FAILED -> R.drawable.rd_trans_status_negative
                else -> R.drawable.rd_trans_status_yellow
            }
            status.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRes, 0)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.item_currency_history_detail, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = history.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(history[position], withCurrency)
    }

    fun setHistory(newHistory: List<CurrencyTransactionHistory>) {
        history.clear()
        history.addAll(newHistory)
        // Redraws every row, with no diffing between the old and new lists.
        notifyDataSetChanged()
    }
}
