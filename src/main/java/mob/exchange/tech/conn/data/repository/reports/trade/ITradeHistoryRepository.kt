/*
 * Contract of the trade report: one page of trades per call, asked by limit and offset and
 * narrowed by the filter's period.
 */
package mob.exchange.tech.conn.data.repository.reports.trade

import io.reactivex.Single
import mob.exchange.tech.conn.data.network.rest.dto.OrderHistoryResponse
import mob.exchange.tech.conn.ui.fragments.reports.filter.FilterData

interface ITradeHistoryRepository {

    /**
     * A page of the account's spot trades in the period of [filterData], newest first.
     */
    fun getTradeHistory(limit: Int, filterData: FilterData, offset: Int): Single<List<OrderHistoryResponse>>
}
