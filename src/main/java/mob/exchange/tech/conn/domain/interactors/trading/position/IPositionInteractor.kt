/*
 * Contract for following one symbol's position, reported to the listener on each change until
 * unsubscribe.
 */
package mob.exchange.tech.conn.domain.interactors.trading.position

import mob.exchange.tech.conn.domain.models.margin.MarginPositionFull

interface IPositionInteractor {
    fun subscribe(symbolId: String, listener: Listener)
    fun unsubscribe()

    interface Listener {
        fun onPositionChanged(position: MarginPositionFull)
    }
}
