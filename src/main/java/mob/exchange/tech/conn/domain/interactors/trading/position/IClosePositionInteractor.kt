/*
 * Contract for closing a margin position: estimates come by callback, and the outcome of a close
 * goes to a Listener that subscribe sets and unsubscribe drops.
 */
package mob.exchange.tech.conn.domain.interactors.trading.position

import mob.exchange.tech.conn.domain.models.margin.MarginPositionFull

interface IClosePositionInteractor {

    /**
     * Calls back on the main thread with (profit, fees) of closing [position] now.
     */
    fun getCloseValues(position: MarginPositionFull, callback: (Pair<String?, String>) -> Unit)

    fun closePosition(position: MarginPositionFull)
    fun subscribe(listener: Listener)
    fun unsubscribe()

    interface Listener {
        fun onClosePosition(marginPosition: MarginPositionFull)
        fun onClosePositionError(error: Throwable, marginPosition: MarginPositionFull)
    }
}
