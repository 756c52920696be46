/*
 * Pages the account's order history from the REST API and leaves both the paging and the date
 * filter to the server.
 */
package mob.exchange.tech.conn.data.repository.reports.order

import io.reactivex.Single
import mob.exchange.tech.conn.data.network.sockets.dto.response.order.Order
import mob.exchange.tech.conn.ui.App
import mob.exchange.tech.conn.ui.fragments.reports.filter.FilterData

/**
 * The spot orders that ended: filled, partly filled and cancelled, expired.
 */
class FilledOrderReportRepository : IOrderReportRepository {

    /**
     * A filter date of 0 sends null bounds, which asks for the whole history. Any other value
     * sends startDate and endDate as the period.
     */
    override fun getOrders(limit: Int, filterData: FilterData, offset: Int): Single<List<Order>> =
        App.api.getOrderHistory(limit, offset, filterData.startDate.takeIf { filterData.date != 0 }, filterData.endDate.takeIf { filterData.date != 0 })
}
