/*
 * Paged filled orders, searched by symbol.
 */
package mob.exchange.tech.conn.ui.fragments.reports.tabs.order.filled

import mob.exchange.tech.conn.data.network.sockets.dto.response.order.Order
import mob.exchange.tech.conn.domain.interactors.reports.IReportPaginationInteractor
import mob.exchange.tech.conn.ui.fragments.reports.tabs.ReportListViewModel
import mob.exchange.tech.conn.ui.fragments.reports.tabs.order.OrderReport

/**
 * Footer example: progress true gives isProgress true and isError false, which is the loading row;
 * false gives the retry row. isOrderHistory is true for both.
 */
class FilledOrdersViewModel(interactor: IReportPaginationInteractor<OrderReport>) : ReportListViewModel<OrderReport>(
    interactor,
    { progress -> OrderReport("", "", "", "", "", "", "", "", Order.Side.BUY, 0, "", "", Order.Status.NEW, true, progress, !progress) },
    { it.symbol }
)
