package mob.exchange.tech.conn.data.network.rest.dto

import com.google.gson.annotations.SerializedName

/**
 * A perpetual contract's index price (the "sunflower" build values balances by it).
 */
data class FuturesInfoResponse(
    @SerializedName("index_price") val indexPrice: String? = null,
    @SerializedName("timestamp") val timestamp: Long = 0
)
