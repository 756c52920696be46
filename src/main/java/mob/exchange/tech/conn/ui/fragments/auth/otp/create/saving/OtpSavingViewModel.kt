/*
 * Copies the authenticator link from the shared creation cache once, when the view model is
 * created, for the saving screen.
 */
package mob.exchange.tech.conn.ui.fragments.auth.otp.create.saving

import androidx.lifecycle.ViewModel
import mob.exchange.tech.conn.data.repository.auth.otp.OtpCreationCache

class OtpSavingViewModel(cache: OtpCreationCache) : ViewModel() {

    /** The `otpauth://` link that sets an authenticator app up with the new entry. */
    val link: String? = cache.otpMeta?.link
}
