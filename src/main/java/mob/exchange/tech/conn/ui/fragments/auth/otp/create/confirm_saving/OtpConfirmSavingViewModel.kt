/*
 * Sends the retyped, trimmed backup code with the cached entry's id to
 * IOtpInteractor.confirmSaving. The result goes into confirmed, which is nullable so the fragment
 * can clear it.
 */
package mob.exchange.tech.conn.ui.fragments.auth.otp.create.confirm_saving

import androidx.lifecycle.MutableLiveData
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.repository.auth.otp.OtpCreationCache
import mob.exchange.tech.conn.domain.interactors.auth.otp.IOtpInteractor
import mob.exchange.tech.conn.domain.models.common.single_event.SingleEvent
import mob.exchange.tech.conn.ui.fragments.auth.AuthViewModel

class OtpConfirmSavingViewModel(
    private val interactor: IOtpInteractor,
    private val cache: OtpCreationCache
) : AuthViewModel() {

    val confirmed = MutableLiveData<SingleEvent<Boolean>?>()

    /** The backup code, typed again, shows the server that the user saved it. */
    fun confirm(backupCode: String) =
        if (backupCode.isBlank()) refuse(R.string.otp_empty_backup_code)
        else request({ interactor.confirmSaving(cache.otpMeta?.otpId ?: 0L, backupCode.trim()) }) {
            // Every result is published whatever its Boolean, and the fragment moves on for any
            // non-null value.
            confirmed.value = SingleEvent(it)
        }
}
