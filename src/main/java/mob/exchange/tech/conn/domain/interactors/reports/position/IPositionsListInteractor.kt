/*
 * Follows the open margin positions of one market type; updates and errors arrive through Listener
 * until unsubscribe.
 */
package mob.exchange.tech.conn.domain.interactors.reports.position

import mob.exchange.tech.conn.domain.models.margin.MarginPositionFull
import mob.exchange.tech.conn.ui.fragments.reports.filter.FilterData

interface IPositionsListInteractor {

    /** The open positions of the market [type], on the main thread, as they change. */
    fun subscribe(type: FilterData.Trades, listener: Listener)
    fun unsubscribe()

    interface Listener {
        fun onPositionsUpdate(positions: List<MarginPositionFull>)
        fun onPositionsUpdateError(error: Throwable)
    }
}
