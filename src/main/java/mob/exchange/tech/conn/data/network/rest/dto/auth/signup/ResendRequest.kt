package mob.exchange.tech.conn.data.network.rest.dto.auth.signup

import com.google.gson.annotations.SerializedName

/**
 * Asks for the confirmation e-mail of [email] again.
 */
data class ResendRequest(@SerializedName("email") val email: String)
