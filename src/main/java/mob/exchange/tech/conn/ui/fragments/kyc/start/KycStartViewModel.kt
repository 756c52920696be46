/*
 * Turns the interactor's progressInfo results into KycUiState values for the start screen and
 * drives its refresh. A MediatorLiveData maps each result to a loading, error or loaded state and
 * exposes it read-only as state. Loading starts at construction. repeatRequest restarts it, and
 * cancelLoading stops it.
 */
package mob.exchange.tech.conn.ui.fragments.kyc.start

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import mob.exchange.tech.conn.domain.interactors.kyc.KycSessionInteractor
import mob.exchange.tech.conn.domain.interactors.kyc.start.IKycStartInteractor
import mob.exchange.tech.conn.domain.models.kyc.KycProgressInfo
import mob.exchange.tech.conn.ui.fragments.kyc.KycBaseViewModel
import mob.exchange.tech.conn.ui.fragments.kyc.KycUiState

class KycStartViewModel(
    private val interactor: IKycStartInteractor,
    sessionInteractor: KycSessionInteractor,
) : KycBaseViewModel(sessionInteractor) {

    private var currentJob: Job? = null

    private val kycStep: MediatorLiveData<KycUiState<KycProgressInfo>> = MediatorLiveData()
    val state: LiveData<KycUiState<KycProgressInfo>> get() = kycStep

    init {
        kycStep.addSource(interactor.progressInfo) {
            // Results that the base check marks as canceled or expired are dropped, so the
            // previous state stays on screen.
            if (resultIsCanceledOrExpired(it)) {
                return@addSource
            }
            val value = it.value
            // A null value with no error means a load is pending. It is shown as in progress with
            // an empty KycProgressInfo().
            if (value == null) {
                if (it.error == null) {
                    kycStep.value = KycUiState(
                        state = KycProgressInfo(),
                        inProgress = true,
                    )
                } else {
                    it.logIfError()
                    kycStep.value = KycUiState(
                        state = KycProgressInfo(),
                        error = true,
                    )
                }
                return@addSource
            }
            kycStep.value = KycUiState(
                state = value,
            )
        }
        // The source is attached before the first refresh, so results from that refresh have a
        // path to state.
        loadKycState()
    }

    private fun loadKycState() {
        // The previous job is cancelled first, so only the latest refresh keeps running.
        currentJob?.cancel()
        currentJob = viewModelScope.launch {
            interactor.refresh()
        }
    }

    fun cancelLoading() {
        currentJob?.cancel()
    }

    override fun repeatRequest() {
        loadKycState()
    }
}
