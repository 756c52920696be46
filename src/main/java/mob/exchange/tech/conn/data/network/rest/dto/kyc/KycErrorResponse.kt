package mob.exchange.tech.conn.data.network.rest.dto.kyc

import com.google.gson.annotations.SerializedName

/** The error body of the KYC calls: the server's [message]. */
class KycErrorResponse(@SerializedName("message") val message: String? = null)
