/*
 * Each of the three subscribe calls chooses which margin market to follow, and all of them report
 * to the same Listener. unsubscribe ends the subscription.
 */
package mob.exchange.tech.conn.domain.interactors.margin.select

import mob.exchange.tech.conn.domain.models.margin.MarginPair

/**
 * The account's margin pairs (spot margin, futures or both), each with its margin balance and
 * leverage, now and after each change.
 */
interface IMarginPairsInteractor {

    fun subscribeToSpotMargin(listener: Listener)

    fun subscribeToFuturesMargin(listener: Listener)

    fun subscribeToAllMargin(listener: Listener)

    fun unsubscribe()

    interface Listener {
        fun onMarginPairsUpdate(pairs: List<MarginPair>)
        // Failures arrive here, separately from the pair lists.
        fun onUpdateError(error: Throwable)
    }
}
