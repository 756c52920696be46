package mob.exchange.tech.conn.data.network.rest.dto.auth.password

import com.google.gson.annotations.SerializedName

/**
 * Asks for a password-reset e-mail to [email].
 */
data class RecoveryRequest(@SerializedName("email") val email: String)
