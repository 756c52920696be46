/*
 * Keeps the latest combined spot and futures order lists in all, and rebuilds the LiveData from it
 * on every stream emission and on every change of search, period or trade type. Cancelling goes to
 * the repository. Success changes nothing here, because the list only follows the stream.
 */
package mob.exchange.tech.conn.ui.fragments.reports.tabs.order.active

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import mob.exchange.tech.conn.data.cache.trading.TradingData
import mob.exchange.tech.conn.data.network.sockets.dto.response.order.Order
import mob.exchange.tech.conn.data.repository.reports.order.ICancelOrderRepository
import mob.exchange.tech.conn.mappers.order.OrderToOrderReportMapper
import mob.exchange.tech.conn.ui.fragments.reports.filter.FilterData
import mob.exchange.tech.conn.ui.fragments.reports.tabs.ReportListViewModel
import mob.exchange.tech.conn.ui.fragments.reports.tabs.order.OrderReport
import mob.exchange.tech.conn.utils.ErrorWrapper
import mob.exchange.tech.conn.utils.Formatter

/**
 * The account's open orders of the spot or futures market (of both until a trade type is set), live
 * from the trading stream, newest first, narrowed by search and period; Cancel cancels one at the
 * exchange.
 */
class ActiveOrdersViewModel(private val cancelOrderRepository: ICancelOrderRepository) : ViewModel() {

    private val mapper = OrderToOrderReportMapper()
    private val orders = MutableLiveData<List<OrderReport>>()
    private val disposables = CompositeDisposable()
    private var all = listOf<Order>()
    private var search = ""
    private var filter = FilterData()
    private var isFutures: Boolean? = null

    init {
        // combineLatest emits only once both streams have emitted, then on each update of either,
        // with spot orders placed before futures.
        disposables.add(Observables.combineLatest(TradingData.activeSpotOrders, TradingData.activeFuturesOrders) { spot, futures -> spot + futures }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { all = it; publish() })
    }

    fun getOrders(): LiveData<List<OrderReport>> = orders

    fun setSearch(searchText: String) {
        search = searchText
        publish()
    }

    fun setFilter(filterData: FilterData) {
        filter = filterData.copy()
        publish()
    }

    fun setTradeType(isFutures: Boolean?) {
        this.isFutures = isFutures
        publish()
    }

    fun cancel(order: OrderReport) {
        // Only id, clientOrderId and symbol are sent; failures are reported under "Cancel".
        disposables.add(cancelOrderRepository.cancelOrder(Order(id = order.id, clientOrderId = order.clientOrderId, symbol = order.symbol))
            .subscribe({}, { ErrorWrapper.onError(it, "Cancel") }))
    }

    override fun onCleared() {
        // Disposes the stream and any pending cancel calls.
        disposables.clear()
    }

    private fun publish() {
        // Reversed, so the last order of the combined list comes first; the market check applies
        // Formatter.isPerp to the symbol.
        orders.value = all.asReversed()
            .filter { (isFutures == null || Formatter.isPerp(it.symbol) == isFutures) && ReportListViewModel.matches(it.symbol, search) }
            .map(mapper::map)
            .filter { filter.date == 0 || it.updatedAt in filter.startDate..filter.endDate }
    }
}
