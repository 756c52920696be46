/*
 * Declares the login steps: a password login, its two-factor code step, and the first login of a
 * freshly signed-up account using credentials kept by rememberCredentials.
 */
package mob.exchange.tech.conn.domain.interactors.auth.login

import mob.exchange.tech.conn.domain.models.auth.login.LoginStatus
import mob.exchange.tech.conn.domain.models.common.base_result.BaseCoroutineResult

interface ILoginInteractor {

    suspend fun login(email: String, password: String): BaseCoroutineResult<LoginStatus>

    /**
     * Sends only the two-factor code, with no e-mail or password.
     */
    suspend fun loginOtp(code: String): BaseCoroutineResult<LoginStatus>

    /** Keeps the credentials of a new account for [loginWithRememberedCredentials]. */
    fun rememberCredentials(email: String, password: String)

    /** Logs in with the credentials of the new account, once its e-mail is confirmed. */
    suspend fun loginWithRememberedCredentials(): BaseCoroutineResult<LoginStatus>
}
