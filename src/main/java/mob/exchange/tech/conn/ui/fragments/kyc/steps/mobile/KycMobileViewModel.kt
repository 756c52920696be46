/*
 * Saves the selected country's calling code with the typed number, one request at a time. The
 * result is wrapped in OneTimeData so the fragment acts on it once. The number is remembered so
 * repeatRequest can resend the same save.
 */
package mob.exchange.tech.conn.ui.fragments.kyc.steps.mobile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import mob.exchange.tech.conn.data.network.rest.dto.kyc.mobile.KycSaveMobileResult
import mob.exchange.tech.conn.domain.interactors.kyc.KycSessionInteractor
import mob.exchange.tech.conn.domain.interactors.kyc.mobile.IKycMobileInteractor
import mob.exchange.tech.conn.domain.models.common.single_event.OneTimeData
import mob.exchange.tech.conn.domain.models.kyc.IsoCountry
import mob.exchange.tech.conn.ui.fragments.kyc.KycBaseViewModel
import mob.exchange.tech.conn.ui.fragments.kyc.KycUiState

/**
 * The mobile step's number: the country, whose calling code goes with it, and its save, whose
 * result is handed out once.
 */
class KycMobileViewModel(
    private val interactor: IKycMobileInteractor,
    sessionInteractor: KycSessionInteractor
) : KycBaseViewModel(sessionInteractor) {

    /**
     * Written by the fragment when a country is picked. save cannot proceed without it.
     */
    val country = MutableLiveData<IsoCountry>()

    private val saveState = MutableLiveData<KycUiState<OneTimeData<KycSaveMobileResult>?>>()
    val state: LiveData<KycUiState<OneTimeData<KycSaveMobileResult>?>> get() = saveState

    private var phone = ""
    private var currentJob: Job? = null

    fun save(phone: String) {
        // With no country the call returns at once: no state change, and the number is not
        // recorded.
        val countryCode = country.value?.phoneNumber ?: return
        this.phone = phone
        currentJob?.cancel()
        // A null result while in progress makes the fragment take no action.
        saveState.value = KycUiState(null, inProgress = true)
        currentJob = viewModelScope.launch {
            val result = interactor.saveMobile(countryCode, phone)
            if (resultIsCanceledOrExpired(result)) return@launch
            result.logIfError()
            // On failure the result is null and only the error flag is set.
            saveState.value = KycUiState(result.value?.let { OneTimeData(it) }, error = result.error != null)
        }
    }

    /**
     * Cancels the base class's refresh job and the save, then clears progress and result.
     */
    fun cancelSaving() {
        refreshJob?.cancel()
        currentJob?.cancel()
        saveState.value = KycUiState(null)
    }

    /**
     * Resends the last number. Before any save the number is "", and a save still needs a country.
     */
    override fun repeatRequest() = save(phone)
}
