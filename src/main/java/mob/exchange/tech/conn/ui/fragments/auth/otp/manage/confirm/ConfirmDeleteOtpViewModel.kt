/*
 * Refuses a blank code, otherwise asks IOtpInteractor to delete the entry with the given id using
 * the trimmed code, and publishes the Boolean it returns in deleted.
 */
package mob.exchange.tech.conn.ui.fragments.auth.otp.manage.confirm

import androidx.lifecycle.MutableLiveData
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.domain.interactors.auth.otp.IOtpInteractor
import mob.exchange.tech.conn.domain.models.common.single_event.SingleEvent
import mob.exchange.tech.conn.ui.fragments.auth.AuthViewModel

class ConfirmDeleteOtpViewModel(private val interactor: IOtpInteractor) : AuthViewModel() {

    val deleted = MutableLiveData<SingleEvent<Boolean>>()

    fun delete(id: Long, code: String) =
        if (code.isBlank()) refuse(R.string.auth_empty_code)
        else request({ interactor.deleteOtp(id, code.trim()) }) { deleted.value = SingleEvent(it) }
}
