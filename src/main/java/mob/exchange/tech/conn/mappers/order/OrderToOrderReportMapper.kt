/*
 * Builds an order-history report row from a socket order, adding currency names from RXCache. Side
 * and status pass through already typed. The price is normalized for display, and the update time
 * is parsed with the same millisecond-then-seconds UTC fallback as the active-order mapper.
 */
package mob.exchange.tech.conn.mappers.order

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.data.network.sockets.dto.response.order.Order
import mob.exchange.tech.conn.mappers.BaseMapper
import mob.exchange.tech.conn.ui.fragments.reports.tabs.order.OrderReport

class OrderToOrderReportMapper : BaseMapper<Order, OrderReport> {

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    private val timestampMillisFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    private val timestampSecondsFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    override fun map(from: Order): OrderReport {
        val symbolInfo = RXCache.getSymbol(from.symbol)
        val timestamp = getTimestamp(from.updatedAt)
        // Price "0.0100" becomes "0.01" and "100.00" becomes "100", because toPlainString avoids
        // the exponent form that stripTrailingZeros can produce. A null price becomes an empty
        // string.
        return OrderReport(
            id = from.id.toString(),
            clientOrderId = from.clientOrderId,
            symbol = from.symbol,
            baseCurrency = symbolInfo?.baseCurrencyName ?: "",
            quoteCurrency = symbolInfo?.quoteCurrencyName ?: "",
            price = from.price?.let { BigDecimal(it).stripTrailingZeros().toPlainString() } ?: "",
            quantity = from.quantity,
            cumQuantity = from.cumQuantity,
            side = from.side,
            updatedAt = timestamp,
            updatedAtFormatted = dateFormat.format(Date(timestamp)),
            type = from.type,
            status = from.status,
            isOrderHistory = true
        )
    }

    /**
     * Returns 0 when neither pattern parses the string, so a bad timestamp shows as the epoch
     * start in the display format.
     */
    private fun getTimestamp(date: String): Long {
        try {
            return timestampMillisFormatter.parse(date)?.time ?: 0L
        } catch (e: Exception) {
            try {
                return timestampSecondsFormatter.parse(date)?.time ?: 0L
            } catch (e: Exception) {
                return 0L
            }
        }
    }
}
