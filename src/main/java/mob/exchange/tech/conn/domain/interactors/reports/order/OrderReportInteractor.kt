package mob.exchange.tech.conn.domain.interactors.reports.order

import io.reactivex.Single
import mob.exchange.tech.conn.data.repository.reports.order.IOrderReportRepository
import mob.exchange.tech.conn.domain.interactors.reports.ReportPaginationInteractor
import mob.exchange.tech.conn.mappers.order.OrderToOrderReportMapper
import mob.exchange.tech.conn.ui.fragments.reports.filter.FilterData
import mob.exchange.tech.conn.ui.fragments.reports.tabs.order.OrderReport

/**
 * The order report of [repository], 100 orders a page.
 */
class OrderReportInteractor(private val repository: IOrderReportRepository) : ReportPaginationInteractor<OrderReport>() {

    private val mapper = OrderToOrderReportMapper()

    override fun getObservable(filterData: FilterData): Single<List<OrderReport>> =
        repository.getOrders(LIMIT, filterData, offset)
            .doOnSuccess { offset += it.size }
            .map { orders -> orders.map(mapper::map) }

    companion object {
        private const val LIMIT = 100
    }
}
