package mob.exchange.tech.conn.domain.models.margin

import java.math.BigDecimal

/**
 * The margin of a symbol's account: its balance, the parts held by orders and by the position,
 * and its leverage. [available] is what is free, [buyingPower] what it buys at the leverage.
 */
data class MarginBalance(
    val symbol: String,
    val marginBalance: String,
    val marginBalanceOrders: String,
    val marginBalanceRequired: String,
    val leverage: String
) {
    val available: String?
        get() = marginBalance.toBigDecimalOrNull()?.let { balance ->
            (balance - (marginBalanceOrders.toBigDecimalOrNull() ?: BigDecimal.ZERO) -
                (marginBalanceRequired.toBigDecimalOrNull() ?: BigDecimal.ZERO)).max(BigDecimal.ZERO).stripTrailingZeros().toPlainString()
        }

    val buyingPower: String
        get() = ((available?.toBigDecimalOrNull() ?: BigDecimal.ZERO) * (leverage.toBigDecimalOrNull() ?: BigDecimal.ONE)).toPlainString()
}
