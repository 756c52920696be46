/*
 * Implements recovery against the password repository, holding the address and token between
 * calls, since each repository call takes them as arguments.
 */
package mob.exchange.tech.conn.domain.interactors.auth.password.reset

import mob.exchange.tech.conn.data.repository.auth.password.IPasswordRepository

/**
 * Keeps the e-mail and token of the recovery between its screens.
 */
class ResetPasswordInteractor(private val repository: IPasswordRepository) : IRecoveryPasswordInteractor {

    override var email: String? = null
        private set

    private var token = ""

    /**
     * The e-mail is kept whatever the server answered, so a retry can use resendEmail.
     */
    override suspend fun sendEmail(email: String) = repository.recover(email).also { this.email = email }

    override suspend fun resendEmail() = repository.recover(email.orEmpty())

    override fun setToken(token: String) {
        this.token = token
    }

    /**
     * Uses the last token given to setToken.
     */
    override suspend fun setNewPassword(password: String) = repository.reset(token, password)
}
