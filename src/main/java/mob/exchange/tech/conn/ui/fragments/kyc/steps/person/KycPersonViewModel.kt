/*
 * Holds the person step of the KYC form as one LiveData of KycUiState<KycPerson> and replaces it
 * with a freshly built KycPerson on every edit. The name fields and the nationality are updated
 * separately, and each path copies the other fields from the current value. save sends a snapshot
 * to the interactor in a coroutine and writes the outcome back into the same LiveData.
 * cancelSaving stops that work, and repeatRequest simply runs save again.
 */
package mob.exchange.tech.conn.ui.fragments.kyc.steps.person

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import mob.exchange.tech.conn.domain.interactors.kyc.KycSessionInteractor
import mob.exchange.tech.conn.domain.interactors.kyc.person.IKycPersonInteractor
import mob.exchange.tech.conn.domain.models.kyc.IsoCountry
import mob.exchange.tech.conn.domain.models.kyc.KycPerson
import mob.exchange.tech.conn.domain.models.kyc.KycSavePersonResult
import mob.exchange.tech.conn.ui.fragments.kyc.KycBaseViewModel
import mob.exchange.tech.conn.ui.fragments.kyc.KycUiState

class KycPersonViewModel(
    private val interactor: IKycPersonInteractor,
    sessionInteractor: KycSessionInteractor,
) : KycBaseViewModel(sessionInteractor) {
    val state: LiveData<KycUiState<KycPerson>>
        get() = person

    /**
     * Seeded from the interactor's person when the view model is built; each later update builds a
     * new KycUiState with only the fields it passes.
     */
    private val person = MutableLiveData(KycUiState(interactor.person))

    private var currentJob: Job? = null

    /**
     * A blank first name such as "  " gives false, as do a null or blank nationality country and a
     * missing state.
     */
    fun dataIsFilled(): Boolean {
        person.value?.state?.let { person ->
            return person.run {
                lastName.isNotBlank() && firstName.isNotBlank() && birthDay.isNotBlank() && !nationality?.country.isNullOrBlank()
            }
        }
        return false
    }

    fun updateState(firstName: String, lastName: String, birthDay: String) {
        person.value = KycUiState(getPerson(firstName, lastName, birthDay))
    }

    fun setIsoCountry(isoCountry: IsoCountry) {
        person.value = KycUiState(getPerson(isoCountry))
    }

    fun save() {
        // Cancelling the earlier save means only the newest request can write its result.
        currentJob?.cancel()
        val person = (person.value ?: KycUiState(KycPerson())).state
        // The snapshot taken here is both what gets sent and what is shown with inProgress while
        // waiting.
        this.person.value = KycUiState(person, inProgress = true)
        currentJob = viewModelScope.launch {
            val result = interactor.setPerson(person)
            if (resultIsCanceledOrExpired(result)) return@launch
            val saveResultList = result.value
            // Only the first list entry is checked, so a null or empty list counts as not
            // successful.
            val success = saveResultList?.firstOrNull() == KycSavePersonResult.SUCCESS
            val error = result.error != null
            result.logIfError()
            // Rebuilt from the current LiveData value rather than the sent snapshot, with the save
            // result list attached when present.
            this@KycPersonViewModel.person.value =
                KycUiState(getPerson(result.value), success = success, error = error)
        }
    }

    fun cancelSaving() {
        refreshJob?.cancel()
        currentJob?.cancel()
        val person = (person.value ?: KycUiState(KycPerson())).state
        // Re-wrapping the current person passes no inProgress, success or error flags.
        this.person.value = KycUiState(person)
    }

    override fun repeatRequest() {
        save()
    }

    /**
     * Keeps the typed name and birthday and swaps only the nationality.
     */
    private fun getPerson(isoCountry: IsoCountry?): KycPerson {
        val person = (person.value ?: KycUiState(KycPerson())).state
        return KycPerson(person.firstName, person.lastName, person.birthDay, isoCountry)
    }

    private fun getPerson(firstName: String, lastName: String, birthDay: String): KycPerson {
        return KycPerson(firstName, lastName, birthDay, person.value?.state?.nationality)
    }

    /**
     * A null list returns the current person unchanged; otherwise the list is attached to a copy
     * of its fields.
     */
    private fun getPerson(saveResultList: ArrayList<KycSavePersonResult>?): KycPerson {
        val person = (person.value ?: KycUiState(KycPerson())).state
        if (saveResultList == null) return person
        return KycPerson(person.firstName, person.lastName, person.birthDay, person.nationality, saveResultList)
    }
}
