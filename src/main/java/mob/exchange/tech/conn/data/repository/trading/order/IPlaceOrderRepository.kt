package mob.exchange.tech.conn.data.repository.trading.order

import io.reactivex.Single
import mob.exchange.tech.conn.data.network.sockets.dto.response.order.Order

/**
 * Sends new orders of one market to the exchange.
 */
interface IPlaceOrderRepository {

    /**
     * The order as the exchange took it, or the exchange's refusal as an error. [price] is null
     * for a market order.
     */
    fun placeOrder(symbol: String, side: Order.Side, quantity: String, price: String?): Single<Order>
}
