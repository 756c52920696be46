/*
 * Second login step: refuses a blank code, otherwise sends it trimmed to ILoginInteractor.loginOtp
 * and publishes the returned LoginStatus in loginStatus.
 */
package mob.exchange.tech.conn.ui.fragments.auth.otp.login

import androidx.lifecycle.MutableLiveData
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.domain.interactors.auth.login.ILoginInteractor
import mob.exchange.tech.conn.domain.models.auth.login.LoginStatus
import mob.exchange.tech.conn.domain.models.common.single_event.SingleEvent
import mob.exchange.tech.conn.ui.fragments.auth.AuthViewModel

class LoginOtpViewModel(private val interactor: ILoginInteractor) : AuthViewModel() {

    val loginStatus = MutableLiveData<SingleEvent<LoginStatus>>()

    fun confirm(code: String) =
        if (code.isBlank()) refuse(R.string.auth_empty_code)
        else request({ interactor.loginOtp(code.trim()) }) { loginStatus.value = SingleEvent(it) }
}
