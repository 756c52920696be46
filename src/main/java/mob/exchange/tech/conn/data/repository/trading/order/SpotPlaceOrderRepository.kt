/*
 * Builds a new-order request for the trading stream and waits for its reply. Subclasses change
 * only the method name, so spot, margin and futures orders share one parameter layout.
 */
package mob.exchange.tech.conn.data.repository.trading.order

import io.reactivex.Single
import mob.exchange.tech.conn.data.cache.trading.TradingData
import mob.exchange.tech.conn.data.network.sockets.datasource.trading.TradingSubscription
import mob.exchange.tech.conn.data.network.sockets.dto.response.order.Order

/**
 * Spot orders through the trading stream ("spot_new_order"); the reply is matched by the order's
 * client id.
 */
open class SpotPlaceOrderRepository(private val method: String = "spot_new_order") : IPlaceOrderRepository {

    override fun placeOrder(symbol: String, side: Order.Side, quantity: String, price: String?): Single<Order> {
        // A fresh client id for each order, by which orderReply matches the reply.
        val clientOrderId = TradingData.newClientOrderId()
        // Side is sent as the lowercase enum name. A null price makes the type "market"; any price
        // makes it "limit".
        val params = mutableMapOf<String, Any>(
            "client_order_id" to clientOrderId,
            "symbol" to symbol,
            "side" to side.name.lowercase(),
            "type" to if (price == null) "market" else "limit",
            "quantity" to quantity
        )
        // The price key is added only for a limit order, so a market request carries none.
        price?.let { params["price"] = it }
        return TradingData.orderReply(clientOrderId, TradingSubscription(method, params))
    }
}
