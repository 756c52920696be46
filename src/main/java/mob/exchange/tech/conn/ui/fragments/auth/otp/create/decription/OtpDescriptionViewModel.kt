/*
 * Creates the account's first two-factor entry through IOtpInteractor and stores the returned
 * OtpMeta in the shared creation cache before announcing it through created.
 */
package mob.exchange.tech.conn.ui.fragments.auth.otp.create.decription

import androidx.lifecycle.MutableLiveData
import mob.exchange.tech.conn.data.repository.auth.otp.OtpCreationCache
import mob.exchange.tech.conn.domain.interactors.auth.otp.IOtpInteractor
import mob.exchange.tech.conn.domain.models.auth.otp.OtpMeta
import mob.exchange.tech.conn.domain.models.common.single_event.SingleEvent
import mob.exchange.tech.conn.ui.fragments.auth.AuthViewModel

class OtpDescriptionViewModel(
    private val interactor: IOtpInteractor,
    private val cache: OtpCreationCache
) : AuthViewModel() {

    val created = MutableLiveData<SingleEvent<OtpMeta>?>()

    /** The first entry: two-factor authentication is off, so no code is asked. */
    fun create() = request({ interactor.createOtp("") }) {
        // The cache is filled before created is set, because setting created makes the fragment
        // open steps that read the cache.
        cache.otpMeta = it
        created.value = SingleEvent(it)
    }
}
