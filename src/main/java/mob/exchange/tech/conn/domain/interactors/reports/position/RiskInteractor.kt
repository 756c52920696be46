/*
 * Scores how close a margin position is to liquidation on a 0 to 100 scale. getRisk parses the
 * position, config, account leverage and balance into BigDecimal. It values the position at its
 * closing price, bid for a long and ask for a short, with the taker fee applied. It then divides
 * the notional by the equity left after profit and fee. The resulting effective leverage is placed
 * in zones bounded by the initial leverage and its margin-call and liquidation multiples.
 */
package mob.exchange.tech.conn.domain.interactors.reports.position

import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.abs

import mob.exchange.tech.conn.data.network.rest.dto.ConfigResponse
import mob.exchange.tech.conn.data.network.sockets.dto.response.margin.MarginPosition

class RiskInteractor {

    fun getRisk(
        config: ConfigResponse?,
        position: MarginPosition,
        accountLeverage: String,
        balance: String?,
        ask: Double,
        bid: Double,
        takerFee: String,
        makerFee: String
    ): BigDecimal {
        // Any value that fails to parse, and a missing config or balance, end the calculation with
        // a score of zero.
        val quantity = position.quantity.toBigDecimalOrNull() ?: return BigDecimal.ZERO
        val priceEntry = position.priceEntry.toBigDecimalOrNull() ?: return BigDecimal.ZERO
        val priceLiquidation =
            position.priceLiquidation.toBigDecimalOrNull() ?: return BigDecimal.ZERO
        val marginCallLeverageMul =
            config?.marginCallLeverageMul?.let { BigDecimal(it.toString()) } ?: return BigDecimal.ZERO
        val liquidationLeverageMul =
            config?.liquidationLeverageMul?.let { BigDecimal(it.toString()) } ?: return BigDecimal.ZERO
        // Only the integer part is parsed, so "10.5" becomes 10, and a string without a dot is
        // used whole.
        val leverage =
            accountLeverage.substringBefore(".", accountLeverage).toBigDecimalOrNull() ?: return BigDecimal.ZERO
        // A leverage equal to BigDecimal.ZERO falls back to the config's maximum initial leverage,
        // or to zero if that is absent.
        val initialLeverage = when {
            leverage != BigDecimal.ZERO -> {
                leverage
            }
            else -> {
                config?.maxInitialLeverage?.let { BigDecimal(it.toString()) } ?: BigDecimal.ZERO
            }
        }
        val balanceBigDecimal = balance?.toBigDecimalOrNull() ?: return BigDecimal.ZERO
        val takerFeeBigDecimal = BigDecimal(takerFee)
        val price = when {
            quantity > BigDecimal.ZERO -> {
                bid
            }
            else -> {
                ask
            }
        }
        // Quantity carries the side, so both branches give profit as positive: a long of 2 entered
        // at 100 with bid 110 and no fee gives 2 × 10 = 20, and a short of -2 entered at 100 with
        // ask 90 gives -2 × -10 = 20.
        val pnl = when {
            quantity > BigDecimal.ZERO -> {
                quantity.multiply(BigDecimal(bid.toString()).multiply(BigDecimal.ONE.subtract(takerFeeBigDecimal))
                    .subtract(priceEntry))
            }
            else -> {
                quantity.multiply(BigDecimal(ask.toString()).multiply(BigDecimal.ONE.add(takerFeeBigDecimal))
                    .subtract(priceEntry))
            }
        }
        val notional = (BigDecimal((price * abs(quantity.toDouble())).toString()))
        // Notional is divided by balance plus PnL minus the closing taker fee on that notional,
        // which gives the leverage the position currently runs at.
        val risk =
            notional.divide((balanceBigDecimal.add(pnl)).subtract(takerFeeBigDecimal.multiply(notional)), RoundingMode.HALF_EVEN)
        // With initial leverage 10 and multipliers 2 and 3 the bounds are 20 and 30, so a risk of
        // 20 scores 0 × 19 + 80 = 80 and a risk of 35 scores 100.
        val marginCallVal = initialLeverage.multiply(marginCallLeverageMul)
        val liquidationVal = initialLeverage.multiply(liquidationLeverageMul)

        // Maps the effective leverage onto a 0..100 scale split into leverage zones
        return when {
            priceLiquidation != BigDecimal.ZERO && risk != BigDecimal.ZERO -> {
                when {
                    risk < initialLeverage -> {
                        (risk.divide(initialLeverage, RoundingMode.HALF_EVEN))
                            .multiply(BigDecimal(49))
                    }
                    initialLeverage <= risk && risk < marginCallVal -> {
                        ((risk.subtract(initialLeverage)).divide(
                            marginCallVal.subtract(initialLeverage),
                            RoundingMode.HALF_EVEN
                        ))
                            .multiply(BigDecimal(29)).add(BigDecimal(50))
                    }
                    marginCallVal <= risk && risk < liquidationVal -> {
                        ((risk.subtract(marginCallVal)).divide(
                            liquidationVal.subtract(marginCallVal),
                            RoundingMode.HALF_EVEN
                        ))
                            .multiply(BigDecimal(19)).add(BigDecimal(80))
                    }
                    liquidationVal <= risk -> {
                        BigDecimal(100)
                    }
                    else -> {
                        BigDecimal.ZERO
                    }
                }
            }
            else -> {
                BigDecimal.ZERO
            }
        }
    }
}
