/*
 * Changes the logged-in account's password by handing both passwords to the password repository
 * unchanged.
 */
package mob.exchange.tech.conn.domain.interactors.auth.password.change

import mob.exchange.tech.conn.data.repository.auth.password.IPasswordRepository

class ChangePasswordInteractor(private val repository: IPasswordRepository) : IChangePasswordInteractor {

    override suspend fun changePassword(oldPassword: String, newPassword: String) =
        repository.change(oldPassword, newPassword)
}
