/*
 * Loads trade history page by page for the reports screen and reloads it when orders change. Each
 * page request stores a copy of the filter and asks the repository for up to LIMIT records,
 * starting at the inherited offset. It then advances that offset by the page size and maps every
 * record to a TradeReport. Reloads on order events start only after subscribe, and unsubscribe
 * clears the filter and stops listening.
 */
package mob.exchange.tech.conn.domain.interactors.reports.trade

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Single
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import mob.exchange.tech.conn.data.cache.trading.TradingData
import mob.exchange.tech.conn.data.network.rest.dto.OrderHistoryResponse
import mob.exchange.tech.conn.data.repository.reports.trade.ITradeHistoryRepository
import mob.exchange.tech.conn.domain.interactors.reports.IReportPaginationInteractor
import mob.exchange.tech.conn.domain.interactors.reports.ReportPaginationInteractor
import mob.exchange.tech.conn.mappers.trade.OrderHistoryResponseToTradeReport
import mob.exchange.tech.conn.ui.fragments.reports.filter.FilterData
import mob.exchange.tech.conn.ui.fragments.reports.tabs.trade.TradeReport

class TradeReportInteractor(private val repository: ITradeHistoryRepository) : ReportPaginationInteractor<TradeReport>() {

    private val mapper = OrderHistoryResponseToTradeReport()

    /**
     * Copy of the most recent filter, set by subscribe and by every page request and cleared on
     * unsubscribe.
     */
    private var filterData: FilterData? = null

    override fun getObservable(filterData: FilterData): Single<List<TradeReport>> =
        getTradesObservable(filterData).map { trades ->
            trades.map { value -> mapper.map(value) }
        }

    private var updateDisposable: Disposable? = null

    override fun subscribe(listener: IReportPaginationInteractor.Listener<TradeReport>, filterData: FilterData?) {
        super.subscribe(listener, filterData)

        this.filterData = filterData?.copy()
        // Any spot, margin or futures order event schedules a snapshot reload one second later on
        // the main thread, where the pages load and arrive. A burst of events triggers one reload
        // each, and nothing reloads without a filter.
        updateDisposable = Observable.merge(
            TradingData.spotOrdersData.orderObservable.map { true },
            TradingData.marginOrdersData.orderObservable.map { true },
            TradingData.futuresOrdersData.orderObservable.map { true }
        )
            .delay(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .subscribe { filterData?.let(::loadSnapshot) }
    }

    override fun unsubscribe() {
        filterData = null
        // The event stream is disposed before the base class unsubscribes, so no delayed reload is
        // delivered after teardown.
        updateDisposable?.dispose()

        super.unsubscribe()
    }

    private fun getTradesObservable(filterData: FilterData): Single<List<OrderHistoryResponse>> {
        this.filterData = filterData.copy()
        return repository
            .getTradeHistory(limit = LIMIT, filterData, offset)
            .doOnSuccess {
                // An empty page leaves the offset unchanged, and a full page moves it by 100, so
                // the next call starts after the records already loaded.
                offset += it.size
            }
    }

    companion object {
        private const val LIMIT = 100
    }
}
