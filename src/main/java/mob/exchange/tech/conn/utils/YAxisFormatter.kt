/*
 * Formats a y-axis label so that every label for one chart lines up. Each value is rounded to the
 * currency accuracy and stripped of trailing zeros. The widest integer part, the largest scale and
 * whether any value is negative are measured over the whole set. The target is then left-padded
 * with spaces and printed at that common scale.
 */
package mob.exchange.tech.conn.utils

import java.math.BigDecimal
import java.math.RoundingMode

object YAxisFormatter {
    fun getFormattedValue(
        targetValue: Float,
        values: FloatArray,
        currencyAccuracy: Int
    ) : String {
        // Unformatted fallback when no accuracy is set or the target is not exactly one of the
        // values. For example, 1.5 with values [1.5, 12.25, -3] and accuracy 2 gives "  1.50": one
        // pad space, one sign space.
        if (currencyAccuracy <= 0 || values.none { it == targetValue } )
            return targetValue.toString()

        val targetValueBd = targetValue.toBigDecimal(currencyAccuracy)
        val valuesBd = values.map { it.toBigDecimal(currencyAccuracy) }

        // maxScale starts at 0, so stripped whole values such as 1E+2 (scale -2) never lower the
        // printed scale below zero.
        val (hasNegativeNumber, maxValScale, maxDecimalLength) = with(valuesBd) {
            var negativeFound = false
            var maxScale = 0
            var maxDecimalPartLength = 0
            forEach { valueBd ->
                if (valueBd < BigDecimal.ZERO && !negativeFound) {
                    negativeFound = true
                }
                val valueBdScale = valueBd.scale()
                if (valueBdScale > maxScale) {
                    maxScale = valueBdScale
                }
                val decimalLength = getDecimalLength(valueBd)
                if (decimalLength > maxDecimalPartLength) {
                    maxDecimalPartLength = decimalLength
                }
            }
            Triple(negativeFound, maxScale, maxDecimalPartLength)
        }
        // Left padding so that all labels line up by their integer part and sign
        val spaceAmount = with(getDecimalLength(targetValueBd)) {
            if (this < maxDecimalLength) {
                maxDecimalLength - this
            } else 0
        }
        return buildString {
            repeat(spaceAmount) { append(" ") }
            if (hasNegativeNumber && targetValueBd >= BigDecimal.ZERO) {
                append(" ")
            }
            // toPlainString avoids the exponent form that stripTrailingZeros can produce.
            append(targetValueBd.setScale(maxValScale, RoundingMode.HALF_EVEN).toPlainString())
        }
    }

    /**
     * Integer-part digit count; values below one, such as 0.05 (precision 1, scale 2), are clamped
     * to 1.
     */
    private fun getDecimalLength(value: BigDecimal) = (value.precision() - value.scale())
            .let { return@let if (it > 0) it else 1 }

    /**
     * Going through toString keeps the float's short decimal form, rather than its exact binary
     * expansion.
     */
    private fun Float.toBigDecimal(scale: Int) = BigDecimal(this.toString())
        .setScale(scale, RoundingMode.HALF_EVEN)
        .stripTrailingZeros()
}
