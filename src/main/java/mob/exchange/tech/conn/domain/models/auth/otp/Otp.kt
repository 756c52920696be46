package mob.exchange.tech.conn.domain.models.auth.otp

/**
 * A two-factor entry of the account: an authenticator app set up with its secret.
 */
class Otp(val id: Long, val name: String, val status: OtpStatus)
