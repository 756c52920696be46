/*
 * Turns one order history entry into a trade report row, with currency names taken from RXCache.
 */
package mob.exchange.tech.conn.mappers.trade

import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Date
import java.util.Locale
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.data.network.rest.dto.OrderHistoryResponse
import mob.exchange.tech.conn.data.network.sockets.dto.response.order.Order
import mob.exchange.tech.conn.mappers.BaseMapper
import mob.exchange.tech.conn.ui.fragments.reports.tabs.trade.TradeReport
import mob.exchange.tech.conn.utils.Formatter

class OrderHistoryResponseToTradeReport : BaseMapper<OrderHistoryResponse, TradeReport> {

    /**
     * Dates are formatted in the device's default time zone.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    override fun map(from: OrderHistoryResponse): TradeReport {
        val symbol = RXCache.getSymbol(from.symbol)
        // The timestamp is parsed as an ISO-8601 instant; one that fails to parse counts as 0, the
        // Unix epoch.
        val timestamp = runCatching { Instant.parse(from.timestamp).toEpochMilli() }.getOrDefault(0L)
        // Any side other than "buy" becomes SELL. An unknown symbol leaves the names and the fee
        // currency empty, and a missing pnl reads "0".
        return TradeReport(
            from.id.toString(), from.orderId.toString(), from.symbol,
            symbol?.baseCurrencyName ?: "", symbol?.quoteCurrencyName ?: "",
            Formatter.removeEndZeros(from.price), Formatter.removeEndZeros(from.quantity), from.fee, from.pnl ?: "0",
            if (from.side == "buy") Order.Side.BUY else Order.Side.SELL,
            dateFormat.format(Date(timestamp)), timestamp, symbol?.feeCurrencyId ?: "", false
        )
    }
}
