/*
 * Holds what the two-factor creation screens share; both values stay null until a screen sets
 * them.
 */
package mob.exchange.tech.conn.data.repository.auth.otp

import mob.exchange.tech.conn.domain.models.auth.otp.OtpMeta

/**
 * What the screens of a two-factor creation share: the entry the server created, and the access
 * token it issued when the entry was turned on.
 */
class OtpCreationCache {

    var otpMeta: OtpMeta? = null

    var accessToken: String? = null
}
