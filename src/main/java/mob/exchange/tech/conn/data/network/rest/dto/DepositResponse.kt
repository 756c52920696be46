package mob.exchange.tech.conn.data.network.rest.dto

import com.google.gson.annotations.SerializedName

/**
 * A deposit address; [paymentId] is set where the currency's deposits need one (memo, tag).
 */
data class DepositResponse(
    @SerializedName("address") val address: String = "",
    @SerializedName("payment_id") val paymentId: String? = null
)
