package mob.exchange.tech.conn.data.network.sockets.dto.response.margin

import com.google.gson.annotations.SerializedName

/**
 * An open position of a margin or futures account; [quantity] is signed: positive long, negative
 * short.
 */
data class MarginPosition(
    @SerializedName("quantity") val quantity: String = "0",
    @SerializedName("price_entry") val priceEntry: String = "0",
    @SerializedName("price_liquidation") val priceLiquidation: String = "0"
)
