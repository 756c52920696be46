/*
 * Sets the contract between the account screen and its balance source: one listener subscribes,
 * gets the full table on each fetch, and onCleared ends the subscription.
 */
package mob.exchange.tech.conn.domain.interactors.account

import mob.exchange.tech.conn.data.shedulers.EstimateBalance
import mob.exchange.tech.conn.domain.models.account.CurrencyBalances

/**
 * The logged-in account's funds. Callbacks come on the main thread.
 */
interface IAccountInteractor {

    interface Listener {
        /** The total worth of the funds in BTC and USDT, and each currency's balances. */
        fun onBalancesUpdate(estimate: EstimateBalance, balances: List<CurrencyBalances>)
    }

    /** Tells [listener] of the balances each time they are fetched, until [onCleared]. */
    fun subscribe(listener: Listener)

    fun onCleared()
}
