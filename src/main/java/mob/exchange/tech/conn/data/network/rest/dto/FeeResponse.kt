package mob.exchange.tech.conn.data.network.rest.dto

import com.google.gson.annotations.SerializedName

/**
 * The account's trading fee rates for a symbol.
 */
data class FeeResponse(
    @SerializedName("take_rate") val takeLiquidityRate: String = "0",
    @SerializedName("make_rate") val provideLiquidityRate: String = "0"
)
