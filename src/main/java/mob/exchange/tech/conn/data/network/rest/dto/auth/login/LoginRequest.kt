/*
 * The e-mail and password body of the first login step.
 */
package mob.exchange.tech.conn.data.network.rest.dto.auth.login

import com.google.gson.annotations.SerializedName

data class LoginRequest(
    @SerializedName("email") val email: String,
    @SerializedName("password") val password: String
)
