package mob.exchange.tech.conn.data.network.rest.dto.auth.signup

import com.google.gson.annotations.SerializedName

/**
 * A new account: its e-mail and password.
 */
data class SignupRequest(
    @SerializedName("email") val email: String,
    @SerializedName("password") val password: String
)
