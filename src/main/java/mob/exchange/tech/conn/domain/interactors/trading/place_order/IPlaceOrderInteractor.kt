/*
 * Contract for sending a new order for a symbol and getting the placed order back once.
 */
package mob.exchange.tech.conn.domain.interactors.trading.place_order

import io.reactivex.Single
import mob.exchange.tech.conn.data.network.sockets.dto.response.order.Order

interface IPlaceOrderInteractor {

    /**
     * Places a market order when [isMarket], else a limit order at [price].
     */
    fun placeOrder(symbolId: String, isBuy: Boolean, isMarket: Boolean, amount: String, price: String): Single<Order>
}
