/*
 * Cuts an order book down to the state that the order book screen draws.
 */
package mob.exchange.tech.conn.mappers.orderbook

import mob.exchange.tech.conn.domain.models.orderbook.OrderBook
import mob.exchange.tech.conn.mappers.BaseMapper
import mob.exchange.tech.conn.ui.fragments.orderbook.OrderBookState

/**
 * The best [limit] asks (lowest price first) and bids (highest first) of a book.
 */
class OrderBookMapper(private val limit: Int) : BaseMapper<OrderBook, OrderBookState> {

    /**
     * The ordering and the cut are done by OrderBook's own list methods.
     */
    override fun map(from: OrderBook) = OrderBookState(from.getAskList(limit), from.getBidList(limit))
}
