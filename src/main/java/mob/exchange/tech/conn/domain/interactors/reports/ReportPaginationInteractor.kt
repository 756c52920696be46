/*
 * Runs paging for report lists with at most one load at a time, tracked by loading. A next-page
 * request made while a load runs is remembered in nextRequested and replayed once that load
 * succeeds. A snapshot cancels the running load and starts again from offset 0.
 */
package mob.exchange.tech.conn.domain.interactors.reports

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import mob.exchange.tech.conn.ui.fragments.reports.filter.FilterData

/**
 * Pages of [getObservable] appended in order; subclasses advance [offset] by each page they load.
 * Results reach the listener on the main thread.
 */
abstract class ReportPaginationInteractor<T> : IReportPaginationInteractor<T> {

    /**
     * Subclasses read this as the start of the next page; loadSnapshot resets it to 0.
     */
    protected var offset = 0
    private var listener: IReportPaginationInteractor.Listener<T>? = null
    private var filterData = FilterData()
    /**
     * Every row loaded since the last snapshot, in load order.
     */
    private var items = listOf<T>()
    private var isLast = false
    /**
     * Set while a load is in flight and cleared by both callbacks and by unsubscribe.
     */
    private var loading: Disposable? = null
    /**
     * True while the running load is a next page, so that loadSnapshot can request that page again
     * after the new first page.
     */
    private var loadingNext = false
    /** A next page asked for while another load ran; it loads when that one ends. */
    private var nextRequested = false

    abstract fun getObservable(filterData: FilterData): Single<List<T>>

    override fun subscribe(listener: IReportPaginationInteractor.Listener<T>, filterData: FilterData?) {
        this.listener = listener
        loadSnapshot(filterData ?: FilterData())
    }

    override fun unsubscribe() {
        listener = null
        loading?.dispose()
        loading = null
    }

    /** Loads the first page again, replacing the rows. */
    fun loadSnapshot(filterData: FilterData) {
        if (loadingNext) nextRequested = true
        loading?.dispose()
        // Kept as a copy, so later changes to the caller's object do not affect the pages that
        // follow.
        this.filterData = filterData.copy()
        offset = 0
        load(snapshot = true)
    }

    override fun loadNextPage() {
        if (loading != null) nextRequested = true
        else if (!isLast) load(snapshot = false)
    }

    private fun load(snapshot: Boolean) {
        loadingNext = !snapshot
        // defer calls getObservable only at subscription, so it reads the offset as it stands at
        // that moment.
        loading = Single.defer { getObservable(filterData) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ page ->
                loading = null
                // Example: with 100 rows loaded and a next page of 100, items grows to 200; a
                // snapshot starts again from an empty list.
                items = (if (snapshot) listOf() else items) + page
                // Only an empty page ends paging, so a final full page is followed by one more
                // request.
                isLast = page.isEmpty()
                listener?.onItems(items, isLast)
                // A next page requested during this load runs now, after the rows are in place.
                if (nextRequested) {
                    nextRequested = false
                    loadNextPage()
                }
            }, { error ->
                loading = null
                // A failed load drops any pending next-page request, so paging resumes only when
                // asked again.
                nextRequested = false
                listener?.onError(error)
            })
    }
}
