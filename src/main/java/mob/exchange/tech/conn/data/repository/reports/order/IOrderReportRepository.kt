/*
 * Contract of the order reports, paged by limit and offset: active orders are paged in memory,
 * ended ones by the server.
 */
package mob.exchange.tech.conn.data.repository.reports.order

import io.reactivex.Single
import mob.exchange.tech.conn.data.network.sockets.dto.response.order.Order
import mob.exchange.tech.conn.ui.fragments.reports.filter.FilterData

interface IOrderReportRepository {

    /**
     * A page of the account's orders in the period of [filterData], newest first.
     */
    fun getOrders(limit: Int, filterData: FilterData, offset: Int): Single<List<Order>>
}
