/*
 * Trade-history list model: ReportListViewModel does the work, given the pagination interactor and
 * two lambdas.
 */
package mob.exchange.tech.conn.ui.fragments.reports.tabs.trade

import mob.exchange.tech.conn.data.network.sockets.dto.response.order.Order
import mob.exchange.tech.conn.domain.interactors.reports.IReportPaginationInteractor
import mob.exchange.tech.conn.ui.fragments.reports.tabs.ReportListViewModel

/**
 * Placeholder row: a blank TradeReport on the BUY side with zero, the progress flag and its
 * negation; each report is keyed by its symbol.
 */
class TradesHistoryViewModel(interactor: IReportPaginationInteractor<TradeReport>) : ReportListViewModel<TradeReport>(
    interactor,
    { progress -> TradeReport("", "", "", "", "", "", "", "", "", Order.Side.BUY, "", 0, "", progress, !progress) },
    { it.symbol }
)
