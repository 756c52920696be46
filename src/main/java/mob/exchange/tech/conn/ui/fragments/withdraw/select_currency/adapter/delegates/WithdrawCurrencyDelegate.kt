/*
 * Renders withdraw-currency rows in a delegate-based list: the delegate registers for
 * WithdrawCurrencyItem, supplies the row layout and attaches a click handler to each new view
 * holder. A tap is routed by the bound item's isMain flag to either the main or the trading
 * callback, and the item's currency is passed along.
 */
package mob.exchange.tech.conn.ui.fragments.withdraw.select_currency.adapter.delegates

import android.view.View
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.ui.adapters.delagates.Delegate
import mob.exchange.tech.conn.ui.adapters.delagates.DelegateViewHolder
import mob.exchange.tech.conn.ui.fragments.withdraw.select_currency.adapter.WithdrawClickListener
import mob.exchange.tech.conn.ui.fragments.withdraw.select_currency.adapter.WithdrawCurrencyItem
import mob.exchange.tech.conn.ui.fragments.withdraw.select_currency.adapter.WithdrawCurrencyViewHolder

class WithdrawCurrencyDelegate(
    val listener: WithdrawClickListener
) : Delegate<WithdrawCurrencyItem>(WithdrawCurrencyItem::class.java) {

    override fun getLayout(): Int {
        return R.layout.item_withdraw_currency
    }

    override fun onCreateViewHolder(view: View): DelegateViewHolder<WithdrawCurrencyItem> {
        return WithdrawCurrencyViewHolder(view).apply {
            itemView.setOnClickListener {
                // The item is read when the tap happens, so a recycled holder reports its current
                // row, and a tap before any item is bound does nothing.
                item?.let {
                    if (it.isMain) listener.onMainIsClicked(it.currency)
                    else listener.onTradingIsClicked(it.currency)
                }
            }
        }
    }
}
