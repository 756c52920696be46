/*
 * Shared handling of an expired token. Subclasses pass each result to resultIsCanceledOrExpired,
 * which raises an askOtp event when the token has expired. refreshSession then sends the code and
 * either calls repeatRequest or asks again with true. Only one refresh runs at a time.
 */
package mob.exchange.tech.conn.ui.fragments.kyc

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import mob.exchange.tech.conn.domain.interactors.kyc.KycSessionInteractor
import mob.exchange.tech.conn.domain.models.common.single_event.OneTimeData
import mob.exchange.tech.conn.domain.models.kyc.KycBaseResult

/**
 * A KYC screen's view model. A request that finds the KYC token expired asks the user for the
 * authenticator's code ([askOtp]); the code renews the token and the request runs again.
 */
abstract class KycBaseViewModel(private val sessionInteractor: KycSessionInteractor) : ViewModel() {

    /**
     * Protected so that subclasses can cancel it. refreshSession cancels any earlier job before
     * starting a new one.
     */
    protected var refreshJob: Job? = null

    private val otpRequest = MutableLiveData<OneTimeData<Boolean>>()

    /** Asks for the authenticator's code; true when the code given before was not accepted. */
    val askOtp: LiveData<OneTimeData<Boolean>> get() = otpRequest

    /**
     * True when [result] is not to be shown: its request was cancelled, or it found the token
     * expired, and the user is asked for the code.
     */
    fun resultIsCanceledOrExpired(result: KycBaseResult<*>): Boolean {
        // setValue, so this must run on the main thread. false means a first request, not a
        // refused code.
        if (result.tokenIsExpired) otpRequest.value = OneTimeData(false)
        // Example: a cancelled result whose token is valid returns true and raises no dialog.
        return result.isCancel || result.tokenIsExpired
    }

    /** Renews the KYC token with [otp], then repeats the request that found it expired. */
    fun refreshSession(otp: String) {
        // A second code sent before the first is answered cancels the first attempt.
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            val result = sessionInteractor.refreshKycSession(otp)
            // A null or false value from a run that was not cancelled asks again with true. A
            // cancelled run asks nothing.
            if (result.value == true) repeatRequest() else if (!result.isCancel) otpRequest.value = OneTimeData(true)
        }
    }

    /** Runs again the request that found the token expired. */
    abstract fun repeatRequest()
}
