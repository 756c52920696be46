/*
 * Declares the sign-up steps: create the account, then resend or confirm its e-mail with the token
 * it carries.
 */
package mob.exchange.tech.conn.domain.interactors.auth.signup

import mob.exchange.tech.conn.domain.models.auth.signup.SignUpApiResult

interface ISignUpInteractor {

    /** The e-mail of the account being signed up, if any. */
    val email: String?

    suspend fun signUp(email: String, password: String): SignUpApiResult

    /** Sends the confirmation e-mail of the account being signed up again. */
    suspend fun resendEmail(): SignUpApiResult

    /**
     * Confirms the address with the token from the e-mail.
     */
    suspend fun confirmEmail(token: String): SignUpApiResult
}
