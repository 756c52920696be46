package mob.exchange.tech.conn.di

/** Qualifiers (by name) of the order report repositories. */
enum class ReportOrdersTag { FILLED, ACTIVE }
