package mob.exchange.tech.conn.ui.fragments.withdraw.select_currency.adapter

import mob.exchange.tech.conn.domain.models.WithdrawCurrency

/** A balance to withdraw from: in the main account ([isMain]) or in a trading account. */
data class WithdrawCurrencyItem(val isMain: Boolean, val currency: WithdrawCurrency)
