package mob.exchange.tech.conn.data.network.rest.dto

import com.google.gson.annotations.SerializedName

/**
 * The price of one currency in the currency the rates were asked for.
 */
data class Rate(
    @SerializedName("symbol") val symbol: String = "",
    @SerializedName("price") val price: String? = null,
    @SerializedName("timestamp") val timestamp: Long = 0
)
