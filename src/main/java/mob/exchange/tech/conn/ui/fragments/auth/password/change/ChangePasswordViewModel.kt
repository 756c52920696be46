/*
 * Checks that both passwords were typed and asks IChangePasswordInteractor to change them,
 * publishing the result in passwordChanged.
 */
package mob.exchange.tech.conn.ui.fragments.auth.password.change

import androidx.lifecycle.MutableLiveData
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.domain.interactors.auth.password.change.IChangePasswordInteractor
import mob.exchange.tech.conn.domain.models.common.single_event.SingleEvent
import mob.exchange.tech.conn.ui.fragments.auth.AuthViewModel

class ChangePasswordViewModel(private val interactor: IChangePasswordInteractor) : AuthViewModel() {

    val passwordChanged = MutableLiveData<SingleEvent<Boolean>>()

    fun change(oldPassword: String, newPassword: String) = when {
        // Both passwords are tested with isEmpty and sent untrimmed, so spaces stay part of them.
        // The old one is checked first, so with both empty only auth_empty_password is shown.
        oldPassword.isEmpty() -> refuse(R.string.auth_empty_password)
        newPassword.isEmpty() -> refuse(R.string.auth_empty_new_password)
        else -> request({ interactor.changePassword(oldPassword, newPassword) }) { passwordChanged.value = SingleEvent(it) }
    }
}
