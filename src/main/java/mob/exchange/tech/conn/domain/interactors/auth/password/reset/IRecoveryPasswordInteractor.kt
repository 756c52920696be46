/*
 * Declares the recovery calls and the e-mail they share; setToken must come before setNewPassword.
 */
package mob.exchange.tech.conn.domain.interactors.auth.password.reset

import mob.exchange.tech.conn.domain.models.common.base_result.BaseCoroutineResult

/**
 * Password recovery in three steps: the e-mail, the token it receives, the new password.
 */
interface IRecoveryPasswordInteractor {

    /** The e-mail the recovery was asked for. */
    val email: String?

    suspend fun sendEmail(email: String): BaseCoroutineResult<Boolean>

    /**
     * Sends the recovery e-mail again to the address kept from sendEmail.
     */
    suspend fun resendEmail(): BaseCoroutineResult<Boolean>

    /** Keeps the [token] of the recovery e-mail for [setNewPassword]. */
    fun setToken(token: String)

    suspend fun setNewPassword(password: String): BaseCoroutineResult<Boolean>
}
