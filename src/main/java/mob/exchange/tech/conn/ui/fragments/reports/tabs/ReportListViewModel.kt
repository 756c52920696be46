/*
 * Holds the rows delivered by the interactor and publishes them, filtered by search, followed by a
 * footer row chosen from isLast and isError. The period filter goes to the interactor and restarts
 * it, while search only re-filters rows already loaded. Calls run start first, then any of
 * setFilter, setSearch, loadNext and retry, and finally stop.
 */
package mob.exchange.tech.conn.ui.fragments.reports.tabs

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import mob.exchange.tech.conn.domain.interactors.reports.IReportPaginationInteractor
import mob.exchange.tech.conn.ui.fragments.reports.filter.FilterData

/**
 * A paged report tab: the loaded rows whose symbol matches the search, then a loading row
 * ([footer] true) while more pages may come or a retry row ([footer] false) after a failure.
 */
open class ReportListViewModel<T>(
    private val interactor: IReportPaginationInteractor<T>,
    private val footer: (progress: Boolean) -> T,
    private val symbolOf: (T) -> String
) : ViewModel(), IReportPaginationInteractor.Listener<T> {

    private val rows = MutableLiveData<List<T>>()
    private var items = listOf<T>()
    private var isLast = false
    private var isError = false
    private var search = ""
    private var filter = FilterData()
    /**
     * Set by subscribe and cleared by stop; setFilter restarts the interactor only while it is
     * true.
     */
    private var subscribed = false

    fun getRows(): LiveData<List<T>> = rows

    fun start(filterData: FilterData, searchText: String) {
        // Copied, so later edits to the shared FilterData do not change this filter unnoticed.
        filter = filterData.copy()
        search = searchText
        subscribe()
    }

    fun stop() {
        interactor.unsubscribe()
        subscribed = false
    }

    fun setFilter(filterData: FilterData) {
        filter = filterData.copy()
        if (subscribed) subscribe()
    }

    fun setSearch(searchText: String) {
        search = searchText
        publish()
    }

    /** The loading row came into view. */
    fun loadNext() {
        if (!isLast && !isError) interactor.loadNextPage()
    }

    fun retry() {
        isError = false
        publish()
        interactor.loadNextPage()
    }

    override fun onItems(items: List<T>, isLast: Boolean) {
        // Replaces rather than appends, so each call must carry every row loaded so far.
        this.items = items
        this.isLast = isLast
        isError = false
        publish()
    }

    override fun onError(error: Throwable) {
        isError = true
        publish()
    }

    override fun onCleared() {
        interactor.unsubscribe()
    }

    private fun subscribe() {
        // Unsubscribing first leaves a single live subscription when start or setFilter repeats.
        interactor.unsubscribe()
        subscribed = true
        isError = false
        interactor.subscribe(this, filter)
    }

    private fun publish() {
        // Example: items BTCUSD and ETHBTC, search "eth/", not last and no error, publish ETHBTC
        // followed by footer(true).
        rows.value = items.filter { matches(symbolOf(it), search) } +
            listOfNotNull(if (isError) footer(false) else if (!isLast) footer(true) else null)
    }

    companion object {
        /** The search narrows to symbols containing it, "/" ignored. */
        fun matches(symbol: String, search: String) = symbol.contains(search.replace("/", "").trim(), ignoreCase = true)
    }
}
