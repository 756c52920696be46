/*
 * Contract for cancelling one of the account's orders; CancelOrderRepository fulfils it over the
 * trading stream.
 */
package mob.exchange.tech.conn.data.repository.reports.order

import io.reactivex.Single
import mob.exchange.tech.conn.data.network.sockets.dto.response.order.Order

interface ICancelOrderRepository {

    /**
     * The canceled order, or the exchange's refusal as an error.
     */
    fun cancelOrder(order: Order): Single<Order>
}
