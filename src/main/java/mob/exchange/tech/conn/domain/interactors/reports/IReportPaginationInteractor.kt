/*
 * Callers subscribe once with a listener and a filter, ask for more pages as the list scrolls, and
 * unsubscribe when done. Every callback carries the whole list loaded so far, never just the new
 * page.
 */
package mob.exchange.tech.conn.domain.interactors.reports

import mob.exchange.tech.conn.ui.fragments.reports.filter.FilterData

/**
 * A report list loaded page by page.
 */
interface IReportPaginationInteractor<T> {

    /** Loads the first page for [filterData] (no period when null) and reports to [listener]. */
    fun subscribe(listener: Listener<T>, filterData: FilterData?)

    fun unsubscribe()

    /** Loads the page after the loaded rows, unless one is loading or the last came. */
    fun loadNextPage()

    interface Listener<T> {
        /** All rows loaded so far; [isLast] when no further page exists. */
        fun onItems(items: List<T>, isLast: Boolean)
        // After an error the rows already delivered stay as they were.
        fun onError(error: Throwable)
    }
}
