package mob.exchange.tech.conn.data.network.rest.dto.auth.session

/**
 * A renewed access token and the session that renews it next time.
 */
class RefreshTokenResponse(val access_token: String? = null, val session: String? = null)
