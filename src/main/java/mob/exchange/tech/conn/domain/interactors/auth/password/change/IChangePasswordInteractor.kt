/*
 * Declares a suspend call that changes the password given the current one.
 */
package mob.exchange.tech.conn.domain.interactors.auth.password.change

import mob.exchange.tech.conn.domain.models.common.base_result.BaseCoroutineResult

interface IChangePasswordInteractor {

    suspend fun changePassword(oldPassword: String, newPassword: String): BaseCoroutineResult<Boolean>
}
