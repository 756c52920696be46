package mob.exchange.tech.conn.di

/** Qualifiers (by name) of the report paginators. */
enum class ReportPaginationTag { TRADE, FILLED_ORDER }
