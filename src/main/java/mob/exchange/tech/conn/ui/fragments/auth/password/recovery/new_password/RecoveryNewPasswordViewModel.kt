/*
 * Checks the new password from password recovery and sends it to the recovery interactor; the
 * interactor's boolean result comes back to the screen as a one-shot event in passwordSet.
 */
package mob.exchange.tech.conn.ui.fragments.auth.password.recovery.new_password

import androidx.lifecycle.MutableLiveData
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.domain.interactors.auth.password.reset.IRecoveryPasswordInteractor
import mob.exchange.tech.conn.domain.models.common.single_event.SingleEvent
import mob.exchange.tech.conn.ui.fragments.auth.AuthViewModel

class RecoveryNewPasswordViewModel(private val interactor: IRecoveryPasswordInteractor) : AuthViewModel() {

    val passwordSet = MutableLiveData<SingleEvent<Boolean>>()

    /**
     * An empty password is refused with a message and no request is made; anything else, even
     * blanks only, is sent unchanged.
     */
    fun save(password: String) =
        if (password.isEmpty()) refuse(R.string.auth_empty_password)
        else request({ interactor.setNewPassword(password) }) { passwordSet.value = SingleEvent(it) }
}
