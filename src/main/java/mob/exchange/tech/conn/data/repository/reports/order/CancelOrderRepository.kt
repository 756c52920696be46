/*
 * Cancels an order by sending a request on the trading stream, then waits through
 * TradingData.orderReply for the reply that carries the order's client id.
 */
package mob.exchange.tech.conn.data.repository.reports.order

import io.reactivex.Single
import mob.exchange.tech.conn.data.cache.trading.TradingData
import mob.exchange.tech.conn.data.network.sockets.datasource.trading.TradingSubscription
import mob.exchange.tech.conn.data.network.sockets.dto.response.order.Order
import mob.exchange.tech.conn.utils.Formatter

/**
 * Cancels a spot or futures order through the trading stream ("spot_cancel_order", "futures_cancel_order").
 */
class CancelOrderRepository : ICancelOrderRepository {

    /**
     * Formatter.isPerp picks the futures method for a perpetual symbol and the spot method for any
     * other. The order is named only by its clientOrderId, which also keys the reply.
     */
    override fun cancelOrder(order: Order): Single<Order> =
        TradingData.orderReply(order.clientOrderId, TradingSubscription(if (Formatter.isPerp(order.symbol)) "futures_cancel_order" else "spot_cancel_order", mapOf("client_order_id" to order.clientOrderId)))
}
