/*
 * Turns numbers, balances and dates into display strings, and handles the "_PERP" suffix of
 * perpetual symbol ids. Amounts go through a BigDecimal built from the number's decimal text, so a
 * Double such as 0.1 keeps its short written form instead of its binary expansion. Most results
 * drop trailing zeros and write zero as "0", while amountWithAccuracy keeps every decimal.
 * Rounding differs by method: HALF_UP for volumes, UP for the 11-decimal form and DOWN for amounts
 * cut to an accuracy.
 */
package mob.exchange.tech.conn.utils

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import mob.exchange.tech.conn.domain.common.availableUSDTConvertCurrencies

object Formatter {

    /**
     * The suffix that marks a perpetual futures id; isPerp, removePerp and addPerp all use it.
     */
    private const val PERP = "_PERP"

    /**
     * Perpetual futures ids end in "_PERP", as in "BTCUSDT_PERP".
     */
    fun isPerp(id: String): Boolean = id.endsWith(PERP)

    /**
     * Only a suffix at the very end is removed: "BTCUSDT_PERP" gives "BTCUSDT", and an id without
     * the suffix comes back unchanged.
     */
    fun removePerp(value: String): String = value.removeSuffix(PERP)

    /**
     * Adds the suffix only once, so calling it twice on "BTCUSDT" still gives "BTCUSDT_PERP".
     */
    fun addPerp(value: String): String = if (isPerp(value)) value else value + PERP

    /**
     * Decimal places of a step: 0.01 gives 2, 1.0 gives 0.
     */
    fun getNumberAfterDot(step: Double): Int = getNumberAfterDot(BigDecimal(step.toString()))

    /**
     * A step whose scale is negative after stripping, such as 100 (1E+2, scale -2), is raised to 0
     * decimals by coerceAtLeast.
     */
    fun getNumberAfterDot(step: BigDecimal): Int = step.stripTrailingZeros().scale().coerceAtLeast(0)

    /**
     * A volume with at most [accuracy] decimals and no trailing zeros: (12.3400001, 6) gives "12.34".
     */
    fun amountVolumeWithAccuracy(value: Double, accuracy: Int): String =
        BigDecimal(value.toString()).setScale(accuracy, RoundingMode.HALF_UP).let {
            // Zero is written as "0" directly, whatever scale rounding left: (0.0000004, 6) rounds
            // to 0.000000 and gives "0".
            if (it.signum() == 0) "0" else it.stripTrailingZeros().toPlainString()
        }

    /**
     * Rounded up to 11 decimals, trailing zeros dropped.
     */
    fun amountRoundUpTo11(value: Double): String = amountVolumeWithAccuracy(
        BigDecimal(value.toString()).setScale(11, RoundingMode.UP).toDouble(), 11
    )

    /**
     * USDT or one of its issues on other chains (availableUSDTConvertCurrencies), which convert
     * into each other.
     */
    fun isUSDT(currency: String?): Boolean = currency in availableUSDTConvertCurrencies

    /**
     * "12.50000000" gives "12.5", "0E-8" gives "0"; text that is not a number is returned as it is.
     */
    fun formatBalance(balance: String): String =
        balance.toBigDecimalOrNull()?.let { if (it.signum() == 0) "0" else it.stripTrailingZeros().toPlainString() } ?: balance

    /**
     * The same as formatBalance: "12.50000" gives "12.5".
     */
    fun removeEndZeros(value: String): String = formatBalance(value)

    /**
     * [value] cut (not rounded) to [accuracy] decimals, all of them written: 1.2345678912 with 8
     * gives "1.23456789", 2.5 with 4 gives "2.5000".
     */
    fun amountWithAccuracy(value: Double, accuracy: Int): String =
        BigDecimal.valueOf(value).setScale(accuracy, RoundingMode.DOWN).toPlainString()

    /**
     * [value] in plain digits without trailing zeros: 100.0 gives "100", 1.0E-5 gives "0.00001".
     */
    fun amount(value: Double): String = formatBalance(BigDecimal.valueOf(value).toPlainString())

    /**
     * An amount given as text, without trailing zeros; null or text that is not a number gives "0".
     */
    fun amount(value: String?): String = value?.toBigDecimalOrNull()?.let { formatBalance(it.toPlainString()) } ?: "0"

    /**
     * [value] rounded down to [accuracy] decimals, without trailing zeros: (1.23456789, 4) gives
     * "1.2345", so that an amount never exceeds the balance it was taken from.
     */
    fun amountWithAccuracyAndRounding(value: BigDecimal, accuracy: Int): String =
        formatBalance(value.setScale(accuracy, RoundingMode.DOWN).toPlainString())

    /**
     * BigDecimal.valueOf uses the Double's shortest decimal text, so 0.1 becomes exactly 0.1
     * before it is rounded down.
     */
    fun amountWithAccuracyAndRounding(value: Double, accuracy: Int): String =
        amountWithAccuracyAndRounding(BigDecimal.valueOf(value), accuracy)

    /** Text that is not a number gives "0". */
    fun amountWithAccuracyAndRounding(value: String, accuracy: Int): String =
        amountWithAccuracyAndRounding(value.toBigDecimalOrNull() ?: BigDecimal.ZERO, accuracy)

    /**
     * Day and time, as "21.03.2024 14:05".
     */
    fun standardDateFormat(date: Date): String = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).format(date)

    /** Day only, as "21.03.2024". */
    val dateFormatDMYOnly = SimpleDateFormat("dd.MM.yyyy", Locale.US)

    /** The days of the reports' period filter. */
    val dateFormatForFilter = SimpleDateFormat("dd.MM.yyyy", Locale.US)

    /** [text] without its perpetual suffix, then the word for perpetual when it had one. */
    fun addPerpetualString(text: String, context: android.content.Context): CharSequence =
        if (isPerp(text)) "${removePerp(text)} ${context.getString(mob.exchange.tech.conn.R.string.perpetual)}" else text
}
