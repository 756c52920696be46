/*
 * Each outcome without data is a single object; only SignUpApiError carries a cause, a message, or
 * neither.
 */
package mob.exchange.tech.conn.domain.models.auth.signup

/**
 * The outcome of a sign-up call: the e-mail was sent, the e-mail is confirmed, the call was
 * cancelled, or an error.
 */
sealed class SignUpApiResult

object SignUpApiEmailIsSent : SignUpApiResult()

object SignUpApiEmailIsConfirmed : SignUpApiResult()

object SignUpApiCancelJob : SignUpApiResult()

class SignUpApiError(val throwable: Throwable? = null, val message: String? = null) : SignUpApiResult()
