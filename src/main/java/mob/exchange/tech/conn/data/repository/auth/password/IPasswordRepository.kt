/*
 * Declares the password calls: asking for a reset e-mail, setting a new password with that
 * e-mail's token, and changing it while logged in. Each result holds true or an error.
 */
package mob.exchange.tech.conn.data.repository.auth.password

import mob.exchange.tech.conn.domain.models.common.base_result.BaseCoroutineResult

interface IPasswordRepository {

    /** Asks for a password-reset e-mail to [email]. */
    suspend fun recover(email: String): BaseCoroutineResult<Boolean>

    /** Sets [password] with the [token] of the password-reset e-mail. */
    suspend fun reset(token: String, password: String): BaseCoroutineResult<Boolean>

    /** Changes the logged-in account's password. */
    suspend fun change(oldPassword: String, newPassword: String): BaseCoroutineResult<Boolean>
}
