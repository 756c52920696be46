package mob.exchange.tech.conn.data.network.rest.dto.kyc

import com.google.gson.annotations.SerializedName

/** The review of the record: its [status], and the reviewer's [requestReason] or [message]. */
class KycStatusResponse(
    @SerializedName("status") val status: String? = null,
    @SerializedName("request_reason") val requestReason: String? = null,
    @SerializedName("message") val message: String? = null
)
