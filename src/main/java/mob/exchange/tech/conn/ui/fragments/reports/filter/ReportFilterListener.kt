/*
 * Two notifications a report tab takes: a new period filter and new search text.
 */
package mob.exchange.tech.conn.ui.fragments.reports.filter

/**
 * A report tab that narrows its rows by the period filter and the search text.
 */
interface ReportFilterListener {
    fun onFilterChange(filter: FilterData)
    fun onSearchChange(search: String)
}
