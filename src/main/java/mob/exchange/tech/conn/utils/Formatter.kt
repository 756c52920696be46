package mob.exchange.tech.conn.utils

import java.math.BigDecimal
import java.math.RoundingMode

object Formatter {

    private const val PERP = "_PERP"

    /**
     * Perpetual futures ids end in "_PERP", as in "BTCUSDT_PERP".
     */
    fun isPerp(id: String): Boolean = id.endsWith(PERP)

    fun removePerp(value: String): String = value.removeSuffix(PERP)

    fun addPerp(value: String): String = if (isPerp(value)) value else value + PERP

    /**
     * Decimal places of a step: 0.01 gives 2, 1.0 gives 0.
     */
    fun getNumberAfterDot(step: Double): Int = getNumberAfterDot(BigDecimal(step.toString()))

    fun getNumberAfterDot(step: BigDecimal): Int = step.stripTrailingZeros().scale().coerceAtLeast(0)

    /**
     * The value with exactly [accuracy] decimals, rounded half up: (1.5, 2) gives "1.50".
     */
    fun amountWithAccuracy(value: Double, accuracy: Int): String =
        BigDecimal(value.toString()).setScale(accuracy, RoundingMode.HALF_UP).toPlainString()

    /**
     * A volume with at most [accuracy] decimals and no trailing zeros: (12.3400001, 6) gives "12.34".
     */
    fun amountVolumeWithAccuracy(value: Double, accuracy: Int): String =
        BigDecimal(value.toString()).setScale(accuracy, RoundingMode.HALF_UP).let {
            if (it.signum() == 0) "0" else it.stripTrailingZeros().toPlainString()
        }

    /**
     * Rounded up to 11 decimals, trailing zeros dropped.
     */
    fun amountRoundUpTo11(value: Double): String = amountVolumeWithAccuracy(
        BigDecimal(value.toString()).setScale(11, RoundingMode.UP).toDouble(), 11
    )

    /**
     * "12.50000000" gives "12.5", "0E-8" gives "0"; text that is not a number is returned as it is.
     */
    fun formatBalance(balance: String): String =
        balance.toBigDecimalOrNull()?.let { if (it.signum() == 0) "0" else it.stripTrailingZeros().toPlainString() } ?: balance
}
