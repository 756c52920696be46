/*
 * Drives the two-factor management screen. Each public call first posts an immediate state to its
 * LiveData. It then launches a coroutine in viewModelScope that calls the interactor and posts the
 * outcome. All three operations share one currentJob, so starting any of them cancels whatever
 * request was still running, even one of another kind. Deletion needs setDeleteOtpId to be called
 * before deleteOtp.
 */
package mob.exchange.tech.conn.ui.fragments.auth.otp.manage

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import mob.exchange.tech.conn.domain.interactors.auth.otp.IOtpInteractor

class ManageOtpViewModel(
    private val otpInteractor: IOtpInteractor
): ViewModel() {

    val otpList: MutableLiveData<TwoFaListState> = MutableLiveData()
    val createTwoFaState: MutableLiveData<TwoFaCreateState> = MutableLiveData()
    val deleteTwoFaState: MutableLiveData<TwoFaDeleteState> = MutableLiveData()

    /**
     * Holds only the most recently launched request; earlier ones are cancelled, never awaited.
     */
    private var currentJob: Job? = null

    fun loadOtpList() {
        otpList.value = TwoFaListState(null, false, true)
        currentJob?.cancel()
        currentJob = viewModelScope.launch {
            val result = otpInteractor.getOtpList()
            // value and error are checked separately, so a result that carries neither leaves the
            // state posted before launch unchanged.
            result.value?.let {
                otpList.value = TwoFaListState(ArrayList(it), false, false)
            }
            result.error?.let {
                otpList.value = TwoFaListState(null, true, false)
            }
        }
    }

    fun createOtp(code: String) {
        createTwoFaState.value = TwoFaCreateState(null,false, true, null)
        currentJob?.cancel()
        currentJob = viewModelScope.launch {
            val result = otpInteractor.createOtp(code)
            result.value?.let {
                // The success state keeps the submitted code together with the value the
                // interactor returned.
                createTwoFaState.value = TwoFaCreateState(code, false, false, it)
            }
            result.error?.let {
                createTwoFaState.value = TwoFaCreateState(null, true, false, null)
            }
        }
    }

    fun setDeleteOtpId(id: Long) {
        // Seeds the state object that deleteOtp later mutates; this id is the one sent to the
        // interactor.
        deleteTwoFaState.value = TwoFaDeleteState(id, null, false, false, false)
    }

    fun deleteOtp(validationCode: String) {

        // The existing state object is changed in place and then reassigned so observers are
        // notified; if setDeleteOtpId was never called, the value stays null and nothing happens.
        deleteTwoFaState.value = deleteTwoFaState.value?.apply {
            code = validationCode
            inProgress = true
        }

        currentJob?.cancel()
        currentJob = viewModelScope.launch {

            // Without a prior setDeleteOtpId, the id falls back to 0L.
            val result = otpInteractor.deleteOtp(
                id = deleteTwoFaState.value?.id ?: 0L,
                validationCode = validationCode
            )

            result.value?.let {
                deleteTwoFaState.value = deleteTwoFaState.value?.apply {
                    inProgress = false
                    success = it
                    // error is set to the inverse of the returned flag, so a false result counts
                    // as a failed delete.
                    error = !it
                }
            }
            result.error?.let {
                deleteTwoFaState.value = deleteTwoFaState.value?.apply {
                    inProgress = false
                    error = true
                }
            }
        }
    }
}
