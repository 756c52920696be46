/*
 * Checks the login form and otherwise asks ILoginInteractor to log in, publishing the returned
 * LoginStatus in loginStatus for the fragment to route.
 */
package mob.exchange.tech.conn.ui.fragments.auth.login_signup.login

import androidx.lifecycle.MutableLiveData
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.domain.interactors.auth.login.ILoginInteractor
import mob.exchange.tech.conn.domain.models.auth.login.LoginStatus
import mob.exchange.tech.conn.domain.models.common.single_event.SingleEvent
import mob.exchange.tech.conn.ui.fragments.auth.AuthViewModel

class LoginViewModel(private val interactor: ILoginInteractor) : AuthViewModel() {

    val loginStatus = MutableLiveData<SingleEvent<LoginStatus>>()

    fun login(email: String, password: String) = when {
        email.isBlank() -> refuse(R.string.auth_empty_email)
        // The e-mail is trimmed and tested with isBlank, but the password is tested with isEmpty
        // and sent as typed, so its spaces stay part of it.
        password.isEmpty() -> refuse(R.string.auth_empty_password)
        else -> request({ interactor.login(email.trim(), password) }) { loginStatus.value = SingleEvent(it) }
    }
}
