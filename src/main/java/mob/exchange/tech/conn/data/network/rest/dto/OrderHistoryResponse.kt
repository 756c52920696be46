package mob.exchange.tech.conn.data.network.rest.dto

import com.google.gson.annotations.SerializedName

/**
 * A trade (fill) of the account's order history; amounts are decimal strings, [timestamp] ISO 8601.
 */
data class OrderHistoryResponse(
    @SerializedName("id") val id: Long = 0,
    @SerializedName("order_id") val orderId: Long = 0,
    @SerializedName("symbol") val symbol: String = "",
    @SerializedName("side") val side: String = "",
    @SerializedName("quantity") val quantity: String = "0",
    @SerializedName("price") val price: String = "0",
    @SerializedName("fee") val fee: String = "0",
    @SerializedName("pnl") val pnl: String? = null,
    @SerializedName("timestamp") val timestamp: String = ""
)
