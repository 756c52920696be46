package mob.exchange.tech.conn.data.network.rest.dto.auth.session

import com.google.gson.annotations.SerializedName

/**
 * Ends the [session].
 */
class LogoutRequest(@SerializedName("session") val session: String)
