/*
 * Stores the recovery token and asks the interactor to resend the e-mail. It reports both through
 * one-shot events that the confirmation screen observes.
 */
package mob.exchange.tech.conn.ui.fragments.auth.password.recovery.resend

import androidx.lifecycle.MutableLiveData
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.domain.interactors.auth.password.reset.IRecoveryPasswordInteractor
import mob.exchange.tech.conn.domain.models.common.single_event.SingleEvent
import mob.exchange.tech.conn.ui.fragments.auth.AuthViewModel

/**
 * The token of the recovery e-mail, or the e-mail sent again.
 */
class RecoveryConfirmationViewModel(private val interactor: IRecoveryPasswordInteractor) : AuthViewModel() {

    val email: String?
        get() = interactor.email

    val tokenAccepted = MutableLiveData<SingleEvent<Boolean>>()

    val emailResent = MutableLiveData<SingleEvent<Boolean>>()

    fun confirm(token: String) {
        // Input that is blank or only spaces is refused. Otherwise the trimmed token is stored, so
        // " ab12 " becomes "ab12", and acceptance is signalled with no request.
        if (token.isBlank()) return refuse(R.string.auth_empty_token)
        interactor.setToken(token.trim())
        tokenAccepted.value = SingleEvent(true)
    }

    fun resend() = request({ interactor.resendEmail() }) { emailResent.value = SingleEvent(it) }
}
