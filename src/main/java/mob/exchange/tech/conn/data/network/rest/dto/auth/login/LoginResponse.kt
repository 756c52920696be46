package mob.exchange.tech.conn.data.network.rest.dto.auth.login

import com.google.gson.annotations.SerializedName

/**
 * A login the server accepted: the access token and session, and the account's API key pair for the
 * trading stream. With two-factor authentication on, only [otpToken] comes, for the second step.
 */
class LoginResponse(
    @SerializedName("access_token") val accessToken: String? = null,
    @SerializedName("session") val session: String? = null,
    @SerializedName("api_key") val apiKey: String? = null,
    @SerializedName("secret_key") val secretKey: String? = null,
    @SerializedName("otp_token") val otpToken: String? = null
)
