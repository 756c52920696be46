/*
 * A ViewModel that verifies a mobile number with a code sent by SMS (Short Message Service) and
 * lets the user ask for a new code. verifyCode and resendCode call the interactor inside one
 * shared currentJob, so starting either request cancels the other, and each publishes its outcome
 * through its own LiveData. A countdown, started at construction and again after each successful
 * resend, blocks resending until it reaches zero. setPhone must be called before resendCode,
 * because the phone and country code start empty. repeatRequest retries whichever request is still
 * marked in progress.
 */
package mob.exchange.tech.conn.ui.fragments.kyc.steps.mobile.verify

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import mob.exchange.tech.conn.data.network.rest.dto.kyc.mobile.KycVerifyMobileResult
import mob.exchange.tech.conn.domain.interactors.kyc.KycSessionInteractor
import mob.exchange.tech.conn.domain.interactors.kyc.mobile.IKycMobileInteractor
import mob.exchange.tech.conn.ui.fragments.kyc.KycBaseViewModel

class KycVerifyMobileViewModel(
    private val mobileInteractor: IKycMobileInteractor,
    sessionInteractor: KycSessionInteractor
) : KycBaseViewModel(sessionInteractor) {

    private var mobilePhone: String = ""
    private var countryCode: String = ""

    private val verifyCodeState = MutableLiveData<VerifyMobileCodeState>()
    val verifyState: LiveData<VerifyMobileCodeState> get() = verifyCodeState

    internal val resendCodeState = MutableLiveData<ResendMobileCodeState>()

    fun getResendCodeState(): LiveData<ResendMobileCodeState> = resendCodeState

    private var currentJob: Job? = null
    private var countDownJob: Job? = null

    init {
        startCountDownTimer(60)
    }

    fun setPhone(countryCode: String, mobilePhone: String) {
        this.countryCode = countryCode
        this.mobilePhone = mobilePhone
    }

    fun verifyCode(code: String) {
        currentJob?.cancel()
        verifyCodeState.value = VerifyMobileCodeState(
            code = code,
            inProgress = true
        )
        currentJob = viewModelScope.launch {
            mobileInteractor.verifyCode(code).let {
                // A cancelled or expired result leaves the in-progress state in place, so
                // repeatRequest can later resend the same code.
                if (resultIsCanceledOrExpired(it)) return@launch
                val isVerified = it.value == KycVerifyMobileResult.OK
                val isIncorrect = it.value == KycVerifyMobileResult.INCORRECT_CODE
                // Any result other than OK or INCORRECT_CODE counts as a failed request rather
                // than a wrong code.
                val hasError = !isVerified && !isIncorrect
                it.logIfError()
                verifyCodeState.value = VerifyMobileCodeState(
                    errorRequest = hasError,
                    isIncorrectCode = isIncorrect,
                    isVerified = isVerified
                )
            }
        }
    }

    fun resendCode() {
        // Resending is ignored while a verification runs, since launching it would cancel that
        // verification through the shared currentJob.
        if (verifyState.value?.inProgress == true) return
        // Resending is allowed only once the countdown has finished
        if (resendCodeState.value?.seconds != 0) return
        resendCodeState.value = ResendMobileCodeState(
            inProgress = true
        )
        currentJob?.cancel()
        currentJob = viewModelScope.launch {
            mobileInteractor.resendCode(countryCode, mobilePhone).let {
                if (resultIsCanceledOrExpired(it)) return@launch
                it.logIfError()
                if (it.error != null) {
                    // Setting seconds to 0 on failure lets the user try resending again right
                    // away.
                    resendCodeState.value = ResendMobileCodeState(
                        errorRequest = true,
                        seconds = 0
                    )
                    return@launch
                }
                // A successful resend restarts the 60-second wait.
                startCountDownTimer(60)
            }
        }
    }

    fun cancelVerifying() {
        cancelWork()
        // cancelWork also stops the countdown, so the remaining seconds are read back and the
        // timer resumes from there, for example from 42 if it was cut off at 42.
        val seconds = resendCodeState.value?.seconds ?: 0
        if (seconds == 0) {
            resendCodeState.value = ResendMobileCodeState(seconds = 0)
        } else {
            startCountDownTimer(seconds)
        }
        verifyCodeState.value = VerifyMobileCodeState(
            code = ""
        )
    }

    override fun repeatRequest() {
        if (verifyCodeState.value?.inProgress == true) {
            // Retrying a verification needs the code saved when it started; without it nothing is
            // retried.
            val code = verifyCodeState.value?.code ?: return
            verifyCode(code)
        } else if (resendCodeState.value?.inProgress == true) {
            resendCode()
        }
    }

    /**
     * Cancels the jobs but leaves both states as they were last set.
     */
    fun cancelWork() {
        refreshJob?.cancel()
        currentJob?.cancel()
        countDownJob?.cancel()
    }

    private fun startCountDownTimer(start: Int) {
        resendCodeState.value = ResendMobileCodeState(seconds = start)
        countDownJob?.cancel()
        // The loop publishes its value after each delay, so start 60 gives 59 down to 0, reaching
        // 0 after 60 seconds.
        val startTime = (resendCodeState.value?.seconds ?: 0) - 1
        countDownJob = viewModelScope.launch {
            // Ticks once per second down to zero
            for (i in startTime downTo 0) {
                delay(1000L)
                // The existing state object is changed in place and assigned again so observers
                // are notified.
                resendCodeState.value = resendCodeState.value?.apply {
                    seconds = i
                }
            }
        }
    }
}
