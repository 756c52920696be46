/*
 * Builds an active-order report row from a REST response, adding base and quote currency names
 * from RXCache. The update time is parsed to epoch millis in UTC, trying a pattern with
 * milliseconds and then one without, and is then reformatted for display.
 */
package mob.exchange.tech.conn.mappers.order

import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.data.network.rest.dto.ActiveOrdersResponse
import mob.exchange.tech.conn.data.network.sockets.dto.response.order.Order
import mob.exchange.tech.conn.mappers.BaseMapper
import mob.exchange.tech.conn.ui.fragments.reports.tabs.order.OrderReport

class ActiveOrderResponseToOrderReportMapper : BaseMapper<ActiveOrdersResponse, OrderReport> {

    /**
     * No time zone is set here, so the display string uses the device default zone while parsing
     * uses UTC.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    private val timestampMillisFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    private val timestampSecondsFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    private val gson = Gson()

    override fun map(from: ActiveOrdersResponse): OrderReport {
        val symbolInfo = RXCache.getSymbol(from.symbol)
        val timestamp = getTimestamp(from.updatedAt)
        // Only the exact text "buy" maps to BUY; any other value, "BUY" included, becomes SELL.
        // Status is decoded from its JSON text by Gson, and a null price becomes an empty string.
        return OrderReport(
            id = from.id.toString(),
            clientOrderId = from.clientOrderId,
            symbol = from.symbol,
            baseCurrency = symbolInfo?.baseCurrencyName ?: "",
            quoteCurrency = symbolInfo?.quoteCurrencyName ?: "",
            price = from.price ?: "",
            quantity = from.quantity,
            cumQuantity = from.cumQuantity,
            side = if (from.side == "buy") Order.Side.BUY else Order.Side.SELL,
            updatedAt = timestamp,
            updatedAtFormatted = dateFormat.format(Date(timestamp)),
            type = from.type,
            status = gson.fromJson(from.status, Order.Status::class.java),
            isOrderHistory = false
        )
    }

    /**
     * Text without fractional seconds fails the first pattern and is read by the second. If both
     * fail, the result is 0.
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
