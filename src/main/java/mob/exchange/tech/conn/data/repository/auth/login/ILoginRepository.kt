/*
 * Declares the login steps: a password login that may ask for a two-factor code, then the step
 * that sends that code, plus the credentials a new account keeps until its first login.
 */
package mob.exchange.tech.conn.data.repository.auth.login

import mob.exchange.tech.conn.domain.models.auth.login.LoginCredentials
import mob.exchange.tech.conn.domain.models.auth.login.LoginStatus
import mob.exchange.tech.conn.domain.models.common.base_result.BaseCoroutineResult

interface ILoginRepository {

    /** The credentials of a new account until its first login. */
    var credentials: LoginCredentials?

    suspend fun login(email: String, password: String): BaseCoroutineResult<LoginStatus>

    /** The second step of the last login that asked for the two-factor [code]. */
    suspend fun loginOtp(code: String): BaseCoroutineResult<LoginStatus>
}
