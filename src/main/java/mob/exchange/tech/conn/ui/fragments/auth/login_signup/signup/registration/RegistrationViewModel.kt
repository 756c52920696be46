/*
 * Validates the sign-up form, signs the account up, and then hands the same credentials to the
 * login interactor. The verification screen can then log in without asking for them again.
 */
package mob.exchange.tech.conn.ui.fragments.auth.login_signup.signup.registration

import androidx.lifecycle.MutableLiveData
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.domain.interactors.auth.login.ILoginInteractor
import mob.exchange.tech.conn.domain.interactors.auth.signup.ISignUpInteractor
import mob.exchange.tech.conn.domain.models.common.single_event.SingleEvent
import mob.exchange.tech.conn.ui.fragments.auth.AuthViewModel

/**
 * Signs up; the new account's credentials stay with the login for after its confirmation.
 */
class RegistrationViewModel(
    private val signUpInteractor: ISignUpInteractor,
    private val loginInteractor: ILoginInteractor
) : AuthViewModel() {

    val emailSent = MutableLiveData<SingleEvent<Boolean>>()

    fun register(email: String, password: String) = when {
        email.isBlank() -> refuse(R.string.auth_empty_email)
        password.isEmpty() -> refuse(R.string.auth_empty_password)
        else -> request({ signUpInteractor.signUp(email.trim(), password).toResult() }) {
            // This runs in request's result block, after signUp has returned, with the same
            // trimmed e-mail that was sent. The verification step's loginWithRememberedCredentials
            // therefore targets the account just registered.
            loginInteractor.rememberCredentials(email.trim(), password)
            emailSent.value = SingleEvent(true)
        }
    }
}
