package mob.exchange.tech.conn.data.network.rest.dto.auth.session

import com.google.gson.annotations.SerializedName

/**
 * Renews the access token with the [session]; [otp], the authenticator's code, where the renewal
 * asks for it.
 */
data class RefreshOtpRequest(
    @SerializedName("session") val session: String,
    @SerializedName("otp") val otp: String? = null
)
