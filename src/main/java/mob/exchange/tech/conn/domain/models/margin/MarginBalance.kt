package mob.exchange.tech.conn.domain.models.margin

import java.math.BigDecimal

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
) {
    /** The margin that neither orders nor the position hold, never below 0. */
    val available: String?
        get() = marginBalance?.toBigDecimalOrNull()?.let { balance ->
            (balance - (marginBalanceOrders?.toBigDecimalOrNull() ?: BigDecimal.ZERO) -
                (marginBalanceRequired?.toBigDecimalOrNull() ?: BigDecimal.ZERO)).max(BigDecimal.ZERO).stripTrailingZeros().toPlainString()
        }

    /** What the free margin buys at the leverage. */
    val buyingPower: String
        get() = ((available?.toBigDecimalOrNull() ?: BigDecimal.ZERO) * (leverage?.toBigDecimalOrNull() ?: BigDecimal.ONE)).toPlainString()
}
