/*
 * Checks that both the e-mailed token and the authenticator code were typed, then sends them
 * trimmed to IOtpInteractor.verify and publishes its String result in verified.
 */
package mob.exchange.tech.conn.ui.fragments.auth.otp.create.verification

import androidx.lifecycle.MutableLiveData
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.domain.interactors.auth.otp.IOtpInteractor
import mob.exchange.tech.conn.domain.models.common.single_event.SingleEvent
import mob.exchange.tech.conn.ui.fragments.auth.AuthViewModel

class OtpVerificationViewModel(private val interactor: IOtpInteractor) : AuthViewModel() {

    val verified = MutableLiveData<SingleEvent<String>>()

    fun verify(emailToken: String, code: String) = when {
        // The token is checked first, so with both fields empty only the missing token is
        // reported.
        emailToken.isBlank() -> refuse(R.string.auth_empty_token)
        code.isBlank() -> refuse(R.string.auth_empty_code)
        else -> request({ interactor.verify(emailToken.trim(), code.trim()) }) { verified.value = SingleEvent(it) }
    }
}
