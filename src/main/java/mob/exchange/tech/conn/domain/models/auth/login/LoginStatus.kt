package mob.exchange.tech.conn.domain.models.auth.login

/**
 * Where a login stands: done, or waiting for the two-factor code.
 */
enum class LoginStatus { LOGGED_IN, OTP_REQUIRED }
