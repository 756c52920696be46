/*
 * Declares the order book feed of one symbol as a Flowable.
 */
package mob.exchange.tech.conn.data.repository.orderbook

import io.reactivex.Flowable
import mob.exchange.tech.conn.domain.models.orderbook.OrderBook

interface IOrderBookRepository {
    /** The symbol's order book from the public stream, now if there is one, then on each change. */
    fun subscribeToOrderBook(symbol: String): Flowable<OrderBook>
}
