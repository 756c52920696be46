/*
 * Chains two requests: confirmEmail with the typed token, then a login with the credentials
 * RegistrationViewModel stored, so the password is never typed again after confirming.
 */
package mob.exchange.tech.conn.ui.fragments.auth.login_signup.signup.verify

import androidx.lifecycle.MutableLiveData
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.domain.interactors.auth.login.ILoginInteractor
import mob.exchange.tech.conn.domain.interactors.auth.signup.ISignUpInteractor
import mob.exchange.tech.conn.domain.models.auth.login.LoginStatus
import mob.exchange.tech.conn.domain.models.common.single_event.SingleEvent
import mob.exchange.tech.conn.ui.fragments.auth.AuthViewModel

/**
 * Confirms the new account's e-mail with the token it received, then logs in to the account.
 */
class RegistrationVerificationViewModel(
    private val signUpInteractor: ISignUpInteractor,
    private val loginInteractor: ILoginInteractor
) : AuthViewModel() {

    val email: String?
        get() = signUpInteractor.email

    val loginStatus = MutableLiveData<SingleEvent<LoginStatus>>()

    fun confirm(token: String) =
        if (token.isBlank()) refuse(R.string.auth_empty_token)
        else request({ signUpInteractor.confirmEmail(token.trim()).toResult() }) {
            // The login request starts inside the confirmation's result block, so it begins only
            // after confirmEmail has returned. Its LoginStatus, OTP_REQUIRED included, goes to
            // loginStatus for the fragment to route.
            request({ loginInteractor.loginWithRememberedCredentials() }) { loginStatus.value = SingleEvent(it) }
        }
}
