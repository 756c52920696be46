package mob.exchange.tech.conn.data.network.rest.dto.auth.password

import com.google.gson.annotations.SerializedName

/**
 * Sets [password] with the [token] of the password-reset e-mail.
 */
data class ResetPasswordRequest(
    @SerializedName("token") val token: String,
    @SerializedName("password") val password: String
)
