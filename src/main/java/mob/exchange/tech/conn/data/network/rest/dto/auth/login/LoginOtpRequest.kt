package mob.exchange.tech.conn.data.network.rest.dto.auth.login

import com.google.gson.annotations.SerializedName

/**
 * The second step of a login with two-factor authentication: the [otpToken] of the first step and
 * the [code] of the authenticator.
 */
data class LoginOtpRequest(
    @SerializedName("otp_token") val otpToken: String,
    @SerializedName("code") val code: String
)
