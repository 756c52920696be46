/*
 * Binds a withdrawable balance row: the short and full names, the formatted available amount and a
 * label for the main or trading account.
 */
package mob.exchange.tech.conn.ui.fragments.withdraw.select_currency.adapter

import android.view.View
import android.widget.TextView
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.ui.adapters.delagates.DelegateViewHolder
import mob.exchange.tech.conn.utils.Formatter

class WithdrawCurrencyViewHolder(view: View) : DelegateViewHolder<WithdrawCurrencyItem>(view) {

    override fun onBind(item: WithdrawCurrencyItem) {
        itemView.findViewById<TextView>(R.id.tvShortName).text = item.currency.shortName
        itemView.findViewById<TextView>(R.id.tvFullName).text = item.currency.fullName
        itemView.findViewById<TextView>(R.id.tvAvailable).text = Formatter.amount(item.currency.available)
        // Only isMain picks the label, so spot and derivatives balances share the trading label.
        itemView.findViewById<TextView>(R.id.tvAccount).setText(if (item.isMain) R.string.main else R.string.withdraw_trading_account)
    }
}
