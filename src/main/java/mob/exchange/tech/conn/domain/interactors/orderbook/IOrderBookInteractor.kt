/*
 * Declares the contract for streaming one symbol's order book as a Flowable.
 */
package mob.exchange.tech.conn.domain.interactors.orderbook

import io.reactivex.Flowable
import mob.exchange.tech.conn.domain.models.orderbook.OrderBook

interface IOrderBookInteractor {
    /** The symbol's order book, now if there is one, then on each change. */
    fun subscribeToOrderBook(symbol: String): Flowable<OrderBook>
}
