/*
 * Ordering keys and directions for the market lists, combined into one Sort value.
 */
package mob.exchange.tech.conn.ui.fragments.markets.sort

enum class SortEntity { NAME, VOL, LAST_PRISE, CHANGE }

enum class SortDirection { ASC, DESC }

/**
 * How a market list is ordered; the lists open with the busiest pairs first.
 */
data class Sort(
    val entity: SortEntity = SortEntity.VOL,
    val direction: SortDirection = SortDirection.DESC
)
