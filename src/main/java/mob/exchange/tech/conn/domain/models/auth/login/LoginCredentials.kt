package mob.exchange.tech.conn.domain.models.auth.login

/**
 * The e-mail and password of a new account, kept for the login that follows its confirmation.
 */
data class LoginCredentials(val email: String, val password: String)
