package mob.exchange.tech.conn.domain.models.margin

/**
 * The isolated margin held for one [symbol]: its balance, the part in orders, the part its
 * position requires, and the leverage.
 */
class MarginBalance(
    val symbol: String,
    val marginBalance: String?,
    val marginBalanceOrders: String?,
    val marginBalanceRequired: String?,
    val leverage: String?
)
