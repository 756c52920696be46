/*
 * Computes a position's unrealised profit and its return on margin in BigDecimal. It starts from
 * the position's string fields and the double quotes, which are converted through toString to keep
 * their printed digits.
 */
package mob.exchange.tech.conn.domain.interactors.reports.position

import java.math.BigDecimal
import java.math.MathContext
import mob.exchange.tech.conn.data.network.sockets.dto.response.margin.MarginPosition

/**
 * The unrealised profit of a position if it were closed now: a long sells at the bid, a short
 * buys back at the ask, both paying the taker fee.
 */
class UnrlPnlInteractor {

    /**
     * The profit in the quote currency and as a percentage of the position's margin [balance].
     */
    fun getUnrlPnl(
        position: MarginPosition,
        balance: String?,
        ask: Double,
        bid: Double,
        takeCommission: String,
        provideCommission: String
    ): Pair<BigDecimal, BigDecimal> {
        // When the quantity or the entry price does not parse, both results are zero.
        val quantity = position.quantity.toBigDecimalOrNull() ?: return BigDecimal.ZERO to BigDecimal.ZERO
        val entry = position.priceEntry.toBigDecimalOrNull() ?: return BigDecimal.ZERO to BigDecimal.ZERO
        val fee = takeCommission.toBigDecimalOrNull() ?: BigDecimal.ZERO
        // A positive quantity is a long. Example: 2 at entry 100, bid 110, fee 0.001 gives
        // 2*(110*0.999-100) = 19.78.
        val pnl = if (quantity.signum() > 0) {
            quantity * (BigDecimal(bid.toString()) * (BigDecimal.ONE - fee) - entry)
        } else {
            // A negative quantity is a short. Example: -2 at entry 100, ask 90, fee 0.001 gives
            // -2*(90*1.001-100) = 19.82.
            quantity * (BigDecimal(ask.toString()) * (BigDecimal.ONE + fee) - entry)
        }
        // A missing, unparseable, zero or negative margin gives a zero percentage, which avoids
        // dividing by zero.
        val margin = balance?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 } ?: return pnl to BigDecimal.ZERO
        // DECIMAL64 limits the quotient to 16 significant digits. With pnl 19.78 and margin 50 the
        // result is 39.56.
        return pnl to (pnl * BigDecimal(100)).divide(margin, MathContext.DECIMAL64)
    }
}
