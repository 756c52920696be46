/*
 * Reads the pending sign-up's e-mail from ISignUpInteractor and asks it to resend the
 * confirmation, publishing the SignUpApiResult through resent.
 */
package mob.exchange.tech.conn.ui.fragments.auth.login_signup.signup.resend

import androidx.lifecycle.MutableLiveData
import mob.exchange.tech.conn.domain.interactors.auth.signup.ISignUpInteractor
import mob.exchange.tech.conn.domain.models.auth.signup.SignUpApiResult
import mob.exchange.tech.conn.domain.models.common.single_event.SingleEvent
import mob.exchange.tech.conn.ui.fragments.auth.AuthViewModel

class RegistrationResendViewModel(private val interactor: ISignUpInteractor) : AuthViewModel() {

    /**
     * This is read through to the interactor on every access, so it reflects the e-mail it holds
     * at that moment.
     */
    val email: String?
        get() = interactor.email

    /** The e-mail was sent again, or the account is confirmed already. */
    val resent = MutableLiveData<SingleEvent<SignUpApiResult>>()

    fun resend() = request({ interactor.resendEmail().toResult() }) { resent.value = SingleEvent(it) }
}
