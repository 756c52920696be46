/*
 * Builds the position card from a margin account, with the symbol looked up in RXCache and the
 * profit and risk figures computed by the caller.
 */
package mob.exchange.tech.conn.mappers.position

import java.math.BigDecimal
import java.math.RoundingMode
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.data.network.rest.dto.ConfigResponse
import mob.exchange.tech.conn.data.network.sockets.dto.response.margin.Account
import mob.exchange.tech.conn.domain.models.margin.MarginPositionFull
import mob.exchange.tech.conn.utils.Formatter

/**
 * An account with its position, priced now, as the position card shows it; null without a
 * position or a known symbol.
 */
class MarginAccountToPositionFullMapper {

    fun map(dto: Account, config: ConfigResponse?, unrlPnl: BigDecimal, percentPnl: BigDecimal, risk: BigDecimal): MarginPositionFull? {
        // Three cases give null: no position, a symbol missing from the cache, or an unparsable
        // quantity.
        val position = dto.position ?: return null
        val symbol = RXCache.getSymbol(dto.symbol) ?: return null
        val quantity = position.quantity.toBigDecimalOrNull() ?: return null
        // The entry price gets as many decimals as the tick size.
        val quoteDecimals = Formatter.getNumberAfterDot(symbol.tickSize)
        // The quantity's sign picks the side and is dropped from the text: -0.5 shows as 0.5
        // SHORT, and 0 also reads as SHORT. A leverage of "10.00" shows as 10, pnl and unrPnl are
        // the same value at 2 and 4 decimals, and a risk of 37.9 is cut to 37.
        return MarginPositionFull(
            symbol = dto.symbol,
            baseCurrency = symbol.baseCurrencyName,
            quoteCurrency = Formatter.removePerp(symbol.quoteCurrencyName),
            leverage = dto.leverage.substringBefore("."),
            quantity = quantity.abs().stripTrailingZeros().toPlainString(),
            priceEntry = position.priceEntry.toBigDecimal().setScale(quoteDecimals, RoundingMode.HALF_UP).toPlainString(),
            priceLiquidation = position.priceLiquidation,
            pnl = unrlPnl.setScale(2, RoundingMode.HALF_UP).toPlainString(),
            unrPnl = unrlPnl.setScale(4, RoundingMode.HALF_UP).toPlainString(),
            unrPnlChangePercent = percentPnl.setScale(2, RoundingMode.HALF_UP).toPlainString(),
            marginBalance = (dto.marginBalance ?: "0").toBigDecimal().setScale(4, RoundingMode.HALF_UP).toPlainString(),
            risk = risk.setScale(0, RoundingMode.DOWN).toPlainString(),
            positionType = if (quantity.signum() > 0) MarginPositionFull.PositionType.LONG else MarginPositionFull.PositionType.SHORT
        )
    }
}
