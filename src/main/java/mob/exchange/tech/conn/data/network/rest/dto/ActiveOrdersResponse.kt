package mob.exchange.tech.conn.data.network.rest.dto

import com.google.gson.annotations.SerializedName

/**
 * An open spot order of the account.
 */
data class ActiveOrdersResponse(
    @SerializedName("id") val id: Long = 0,
    @SerializedName("client_order_id") val clientOrderId: String = "",
    @SerializedName("symbol") val symbol: String = "",
    @SerializedName("side") val side: String = "",
    @SerializedName("type") val type: String = "",
    @SerializedName("quantity") val quantity: String = "0",
    @SerializedName("price") val price: String? = null,
    @SerializedName("quantity_cumulative") val cumQuantity: String = "0",
    @SerializedName("updated_at") val updatedAt: String = "",
    @SerializedName("status") val status: String = "new"
)
