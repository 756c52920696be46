/*
 * Refuses a blank e-mail, otherwise sends it trimmed to IRecoveryPasswordInteractor.sendEmail and
 * publishes the Boolean result in emailSent. For example, an e-mail of only spaces is refused with
 * auth_empty_email and no request is made.
 */
package mob.exchange.tech.conn.ui.fragments.auth.password.recovery.email

import androidx.lifecycle.MutableLiveData
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.domain.interactors.auth.password.reset.IRecoveryPasswordInteractor
import mob.exchange.tech.conn.domain.models.common.single_event.SingleEvent
import mob.exchange.tech.conn.ui.fragments.auth.AuthViewModel

class RecoveryInputEmailViewModel(private val interactor: IRecoveryPasswordInteractor) : AuthViewModel() {

    val emailSent = MutableLiveData<SingleEvent<Boolean>>()

    fun send(email: String) =
        if (email.isBlank()) refuse(R.string.auth_empty_email)
        else request({ interactor.sendEmail(email.trim()) }) { emailSent.value = SingleEvent(it) }
}
