/*
 * Pages the account's trades from the REST API and leaves both the paging and the date filter to
 * the server.
 */
package mob.exchange.tech.conn.data.repository.reports.trade

import io.reactivex.Single
import mob.exchange.tech.conn.data.network.rest.dto.OrderHistoryResponse
import mob.exchange.tech.conn.ui.App
import mob.exchange.tech.conn.ui.fragments.reports.filter.FilterData

class TradeHistoryRepository : ITradeHistoryRepository {

    /**
     * As with the order history, a filter date of 0 sends null bounds and asks for every trade.
     */
    override fun getTradeHistory(limit: Int, filterData: FilterData, offset: Int): Single<List<OrderHistoryResponse>> =
        App.api.getTradeHistory(limit, offset, filterData.startDate.takeIf { filterData.date != 0 }, filterData.endDate.takeIf { filterData.date != 0 })
}
