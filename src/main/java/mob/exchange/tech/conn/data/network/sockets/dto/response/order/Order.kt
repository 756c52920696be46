/*
 * Holds an order from the trading stream, parsed by Gson. Side and status are read into enums
 * through their SerializedName wire names. Amounts and times stay strings. isActive derives from
 * status whether the order is still open.
 */
package mob.exchange.tech.conn.data.network.sockets.dto.response.order

import com.google.gson.annotations.SerializedName

/**
 * An order of the account as the trading stream reports it; amounts are decimal strings.
 */
data class Order(
    @SerializedName("id") val id: String = "",
    @SerializedName("client_order_id") val clientOrderId: String = "",
    @SerializedName("symbol") val symbol: String = "",
    @SerializedName("side") val side: Side = Side.BUY,
    @SerializedName("status") val status: Status = Status.NEW,
    @SerializedName("type") val type: String = "limit",
    @SerializedName("price") val price: String? = null,
    @SerializedName("quantity") val quantity: String = "0",
    @SerializedName("quantity_cumulative") val cumQuantity: String = "0",
    @SerializedName("updated_at") val updatedAt: String = ""
) {
    /**
     * Gson maps "buy" and "sell" to these constants through their annotations.
     */
    enum class Side {
        @SerializedName("buy") BUY,
        @SerializedName("sell") SELL
    }

    /**
     * The string repeats each wire name so code can use it without Gson. Parsing itself goes by
     * the annotations.
     */
    enum class Status(val string: String) {
        @SerializedName("new") NEW("new"),
        /**
         * The wire name is camelCase, unlike the other statuses.
         */
        @SerializedName("partiallyFilled") PARTIALLY_FILLED("partiallyFilled"),
        @SerializedName("filled") FILLED("filled"),
        @SerializedName("canceled") CANCELED("canceled"),
        @SerializedName("expired") EXPIRED("expired")
    }

    /**
     * Still in the book.
     */
    val isActive get() = status == Status.NEW || status == Status.PARTIALLY_FILLED
}
