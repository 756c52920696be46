/*
 * Keeps the address step of a KYC form as one LiveData of KycUiState wrapping a KycAddress, first
 * loaded from interactor.getAddress(). updateState supplies the text fields and provideIsoCountry
 * supplies the country. Each of them builds a new KycAddress that keeps the part it was not given.
 * save marks the state in progress and sends the address through the interactor in a coroutine. It
 * then publishes success or error, with any returned save results attached, and cancelSaving stops
 * that work.
 */
package mob.exchange.tech.conn.ui.fragments.kyc.steps.address

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import mob.exchange.tech.conn.domain.interactors.kyc.KycSessionInteractor
import mob.exchange.tech.conn.domain.interactors.kyc.address.IKycAddressInteractor
import mob.exchange.tech.conn.domain.models.kyc.IsoCountry
import mob.exchange.tech.conn.domain.models.kyc.KycAddress
import mob.exchange.tech.conn.domain.models.kyc.KycSaveAddressResult
import mob.exchange.tech.conn.ui.fragments.kyc.KycBaseViewModel
import mob.exchange.tech.conn.ui.fragments.kyc.KycUiState
import mob.exchange.tech.conn.ui.fragments.kyc.select_country.IsoCountryProvider

class KycAddressViewModel(
    private val interactor: IKycAddressInteractor,
    sessionInteractor: KycSessionInteractor
) : KycBaseViewModel(sessionInteractor), IsoCountryProvider {

    private val addressState = MutableLiveData(
        KycUiState(
            interactor.getAddress()
        )
    )
    val state: LiveData<KycUiState<KycAddress>>
        get() = addressState

    private var currentJob: Job? = null

    /**
     * The form counts as filled only when the first line, city and postcode are non-blank and the
     * chosen country's name is non-blank. The second line is optional, and a missing state gives
     * false.
     */
    fun dataIsFilled(): Boolean {
        val address = addressState.value?.state ?: return false
        return (address.addressFirst.isNotBlank() && address.city.isNotBlank() && address.postcode.isNotBlank()
                && !address.country?.country.isNullOrBlank())
    }

    fun updateState(addressFirst: String, addressSecond: String, city: String, postcode: String) {
        // The text fields do not carry the country, so the one picked earlier through
        // provideIsoCountry is kept.
        val country = (addressState.value?.state ?: KycAddress()).country
        addressState.value = KycUiState(state = KycAddress(addressFirst, addressSecond, city, postcode, country))
    }

    override fun provideIsoCountry(isoCountry: IsoCountry) {
        addressState.value = KycUiState(state = getAddress(isoCountry))
    }

    fun save() {
        val address = addressState.value?.state ?: KycAddress()

        addressState.value = KycUiState(state = address, inProgress = true)

        // Cancelling any earlier save lets only the latest one write state, for example when
        // repeatRequest runs while a save is still pending.
        currentJob?.cancel()
        currentJob = viewModelScope.launch {
            val result = interactor.setAddress(address)
            if (resultIsCanceledOrExpired(result)) return@launch
            // Completion needs the first returned element to be OK, so a null or empty list counts
            // as not completed.
            val completed = result.value?.firstOrNull() == KycSaveAddressResult.OK
            val error = (result.error != null)
            result.logIfError()

            addressState.value = KycUiState(
                state = getAddress(result.value),
                success = completed,
                error = error
            )
        }
    }

    fun cancelSaving() {
        refreshJob?.cancel()
        currentJob?.cancel()
        // Falls back to a blank address when there is no state, and republishes it with only the
        // state set, dropping the in-progress flag that save raised.
        val address = (addressState.value ?: KycUiState(KycAddress())).state
        addressState.value = KycUiState(address)
    }

    override fun repeatRequest() {
        save()
    }

    private fun getAddress(isoCountry: IsoCountry): KycAddress {
        val address = (addressState.value ?: KycUiState(KycAddress())).state
        return address.run {
            KycAddress(
                addressFirst,
                addressSecond,
                city,
                postcode,
                isoCountry
            )
        }
    }

    /**
     * A null result leaves the current address as it is; otherwise the result list is attached to
     * a copy of it.
     */
    private fun getAddress(saveResult: ArrayList<KycSaveAddressResult>?): KycAddress {
        val address = (addressState.value ?: KycUiState(KycAddress())).state
        if (saveResult == null) return address
        return address.run {
            KycAddress(
                addressFirst,
                addressSecond,
                city,
                postcode,
                country,
                saveResult
            )
        }
    }

}
