/*
 * Lets the withdrawal rows report a tap, split by the account the balance sits in.
 */
package mob.exchange.tech.conn.ui.fragments.withdraw.select_currency.adapter

import mob.exchange.tech.conn.domain.models.WithdrawCurrency

/** A currency picked for a withdrawal, from the main account or from a trading account. */
interface WithdrawClickListener {

    fun onMainIsClicked(currency: WithdrawCurrency)

    fun onTradingIsClicked(currency: WithdrawCurrency)
}
