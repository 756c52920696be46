/*
 * Passes an order to the repository as a side, a trimmed amount and, for a limit order only, a
 * trimmed price.
 */
package mob.exchange.tech.conn.domain.interactors.trading.place_order

import io.reactivex.Single
import java.util.concurrent.TimeUnit
import mob.exchange.tech.conn.data.network.sockets.dto.response.order.Order
import mob.exchange.tech.conn.data.repository.trading.order.IPlaceOrderRepository

class PlaceOrderInteractor(private val repository: IPlaceOrderRepository) : IPlaceOrderInteractor {

    /**
     * A market order sends a null price. With no reply within 30 seconds, the Single fails with a
     * timeout.
     */
    override fun placeOrder(symbolId: String, isBuy: Boolean, isMarket: Boolean, amount: String, price: String): Single<Order> =
        repository.placeOrder(
            symbolId,
            if (isBuy) Order.Side.BUY else Order.Side.SELL,
            amount.trim(),
            if (isMarket) null else price.trim()
        ).timeout(TIMEOUT_S, TimeUnit.SECONDS)

    private companion object {
        const val TIMEOUT_S = 30L
    }
}
