/*
 * Forwards sign-up calls to the sign-up repository, taking the address for resending from the
 * login repository.
 */
package mob.exchange.tech.conn.domain.interactors.auth.signup

import mob.exchange.tech.conn.data.repository.auth.login.ILoginRepository
import mob.exchange.tech.conn.data.repository.auth.signup.ISignupRepository

/**
 * Signs up with the account service. The account being signed up is the one whose credentials the
 * login repository keeps for its first login.
 */
class SignUpInteractor(
    private val signupRepository: ISignupRepository,
    private val loginRepository: ILoginRepository
) : ISignUpInteractor {

    /**
     * Null until rememberCredentials stores credentials, and null again once LoginInteractor's
     * completed login clears them.
     */
    override val email: String?
        get() = loginRepository.credentials?.email

    /**
     * Stores nothing, so the caller must pass the same credentials to rememberCredentials for
     * email and the first login to work.
     */
    override suspend fun signUp(email: String, password: String) = signupRepository.signup(email, password)

    override suspend fun resendEmail() = signupRepository.resendEmail(email.orEmpty())

    override suspend fun confirmEmail(token: String) = signupRepository.confirmEmail(token)
}
