/*
 * Root view model of the two-factor creation flow, backed by the OtpCreationCache its step screens
 * share.
 */
package mob.exchange.tech.conn.ui.fragments.auth.otp.create

import androidx.lifecycle.ViewModel
import mob.exchange.tech.conn.data.repository.auth.otp.OtpCreationCache
import mob.exchange.tech.conn.domain.models.auth.otp.OtpMeta

class OtpCreateViewModel(private val cache: OtpCreationCache) : ViewModel() {

    var otpResult: OtpCreateState? = null

    /**
     * This is read through to the cache on each access, not copied at construction.
     */
    val accessToken: String?
        get() = cache.accessToken

    /** The entry created before the flow opened goes to the cache the step screens read. */
    fun createOtp(otpMeta: OtpMeta) {
        cache.otpMeta = otpMeta
    }
}
