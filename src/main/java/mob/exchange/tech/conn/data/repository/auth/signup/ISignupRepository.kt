/*
 * Declares sign-up, resending the confirmation e-mail, and confirming with the e-mailed token.
 */
package mob.exchange.tech.conn.data.repository.auth.signup

import mob.exchange.tech.conn.domain.models.auth.signup.SignUpApiResult

interface ISignupRepository {

    suspend fun signup(email: String, password: String): SignUpApiResult

    suspend fun resendEmail(email: String): SignUpApiResult

    suspend fun confirmEmail(token: String): SignUpApiResult
}
