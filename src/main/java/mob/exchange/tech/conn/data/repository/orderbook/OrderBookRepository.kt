/*
 * Forwards each order book subscription, symbol unchanged, to the OrderBookProvider passed in, and
 * returns its Flowable as it is.
 */
package mob.exchange.tech.conn.data.repository.orderbook

import mob.exchange.tech.conn.data.cache.pub.OrderBookProvider

/**
 * The order books of the public stream, as [orderBooks] keeps them.
 */
class OrderBookRepository(private val orderBooks: OrderBookProvider) : IOrderBookRepository {

    override fun subscribeToOrderBook(symbol: String) = orderBooks.subscribeToOrderBook(symbol)
}
