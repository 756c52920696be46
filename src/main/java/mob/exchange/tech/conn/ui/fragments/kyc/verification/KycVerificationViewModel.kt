/*
 * Loads the review once when the view model is created and publishes it as KycUiState: null with
 * progress while loading, then the record, or null with the error flag. repeatRequest reloads,
 * cancelling any load still running.
 */
package mob.exchange.tech.conn.ui.fragments.kyc.verification

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import mob.exchange.tech.conn.domain.interactors.kyc.KycSessionInteractor
import mob.exchange.tech.conn.domain.interactors.kyc.verification.IKycVerificationInteractor
import mob.exchange.tech.conn.domain.models.kyc.KycVerification
import mob.exchange.tech.conn.ui.fragments.kyc.KycBaseViewModel
import mob.exchange.tech.conn.ui.fragments.kyc.KycUiState

/** The review of the sent record, loaded as the view model is made. */
class KycVerificationViewModel(
    private val interactor: IKycVerificationInteractor,
    sessionInteractor: KycSessionInteractor
) : KycBaseViewModel(sessionInteractor) {

    private val verification = MutableLiveData<KycUiState<KycVerification?>>()
    val state: LiveData<KycUiState<KycVerification?>> get() = verification

    private var currentJob: Job? = null

    /**
     * Loading starts at construction, so the fragment's first observation already sees the
     * progress state.
     */
    init {
        load()
    }

    private fun load() {
        // Only one load runs, so an older response cannot overwrite a newer one.
        currentJob?.cancel()
        verification.value = KycUiState(null, inProgress = true)
        currentJob = viewModelScope.launch {
            val result = interactor.getVerification()
            if (resultIsCanceledOrExpired(result)) return@launch
            result.logIfError()
            // On failure the value is null, and the fragment keeps what it showed before.
            verification.value = KycUiState(result.value, error = result.error != null)
        }
    }

    override fun repeatRequest() = load()
}
