/*
 * Loads orders in pages and reloads the first page whenever any spot, margin or futures order
 * event arrives. The reload uses the filter given to subscribe, and stopping the event stream
 * before the base class clears its state prevents a delayed reload after unsubscribe.
 */
package mob.exchange.tech.conn.domain.interactors.reports.order

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import mob.exchange.tech.conn.data.cache.trading.TradingData
import mob.exchange.tech.conn.data.repository.reports.order.IOrderReportRepository
import mob.exchange.tech.conn.domain.interactors.reports.IReportPaginationInteractor
import mob.exchange.tech.conn.domain.interactors.reports.ReportPaginationInteractor
import mob.exchange.tech.conn.mappers.order.OrderToOrderReportMapper
import mob.exchange.tech.conn.ui.fragments.reports.filter.FilterData
import mob.exchange.tech.conn.ui.fragments.reports.tabs.order.OrderReport

/**
 * The order report of [repository], 100 orders a page, loaded again a second after each order
 * event, as the trade report is.
 */
class OrderReportInteractor(private val repository: IOrderReportRepository) : ReportPaginationInteractor<OrderReport>() {

    private val mapper = OrderToOrderReportMapper()
    private var updateDisposable: Disposable? = null

    /**
     * offset grows by the rows received, so the next page starts after them; a page of 40 moves it
     * from 100 to 140.
     */
    override fun getObservable(filterData: FilterData): Single<List<OrderReport>> =
        repository.getOrders(LIMIT, filterData, offset)
            .doOnSuccess { offset += it.size }
            .map { orders -> orders.map(mapper::map) }

    override fun subscribe(listener: IReportPaginationInteractor.Listener<OrderReport>, filterData: FilterData?) {
        super.subscribe(listener, filterData)
        // Each event is delayed one second on the main thread and then reloads the first page;
        // when subscribe was given a null filter, events reload nothing.
        updateDisposable = Observable.merge(
            TradingData.spotOrdersData.orderObservable,
            TradingData.marginOrdersData.orderObservable,
            TradingData.futuresOrdersData.orderObservable
        )
            .delay(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .subscribe { filterData?.let(::loadSnapshot) }
    }

    override fun unsubscribe() {
        // Stops the event reloads before the base class drops the listener and the running load.
        updateDisposable?.dispose()
        super.unsubscribe()
    }

    companion object {
        private const val LIMIT = 100
    }
}
