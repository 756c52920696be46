package mob.exchange.tech.conn.data.network.rest.dto

import com.google.gson.annotations.SerializedName

/**
 * The on-chain side of a transaction.
 */
data class Native(
    @SerializedName("currency") val currency: String? = null,
    @SerializedName("address") val address: String? = null,
    @SerializedName("amount") val amount: Double? = null,
    @SerializedName("hash") val hash: String? = null
)
