/*
 * A mutable period filter shared between the sheet and the report tabs; the view models copy it. A
 * date of 0 also means no period, so All and reset give the same filter.
 */
package mob.exchange.tech.conn.ui.fragments.reports.filter

/**
 * The filter of the report lists: the chosen period ([date]: 0 none, then the index into All,
 * Today, Yesterday, 1 week, Custom) and its first and last moment in epoch ms.
 */
data class FilterData(
    var date: Int = 0,
    var startDate: Long = 0,
    var endDate: Long = 0
) {

    fun reset() {
        date = 0
        startDate = 0
        endDate = 0
    }

    /**
     * The market a report or position list shows.
     */
    enum class Trades { SPOT, MARGIN, FUTURES }
}
