package mob.exchange.tech.conn.ui.fragments.reports.filter

/**
 * The filter of the report lists.
 */
class FilterData {

    /**
     * The market a report or position list shows.
     */
    enum class Trades { SPOT, MARGIN, FUTURES }
}
