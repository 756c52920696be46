/*
 * Fetches the whole KYC record and splits it into verification, person, address and photos. These
 * are written to the KYC repository for the step interactors to read. The step flags and status
 * are published through progressInfo, so refresh runs before any step screen reads its data.
 */
package mob.exchange.tech.conn.domain.interactors.kyc.start

import androidx.lifecycle.MutableLiveData
import mob.exchange.tech.conn.data.network.rest.dto.kyc.identity.KycPhotoInfoList
import mob.exchange.tech.conn.data.repository.kyc.IKycRepository
import mob.exchange.tech.conn.data.repository.kyc.iso_country.IKycIsoCountryRepository
import mob.exchange.tech.conn.data.repository.kyc.start.IKycStartRepository
import mob.exchange.tech.conn.domain.models.kyc.KycAddress
import mob.exchange.tech.conn.domain.models.kyc.KycBaseResult
import mob.exchange.tech.conn.domain.models.kyc.KycPerson
import mob.exchange.tech.conn.domain.models.kyc.KycProgressInfo
import mob.exchange.tech.conn.domain.models.kyc.KycStatus
import mob.exchange.tech.conn.domain.models.kyc.KycVerification

/**
 * Loads the record: its progress goes to [progressInfo], its data to the KYC repository, where
 * the steps find it.
 */
class KycStartInteractor(
    private val startRepository: IKycStartRepository,
    private val kycRepository: IKycRepository,
    private val countryRepository: IKycIsoCountryRepository
) : IKycStartInteractor {

    /**
     * Holds no value until the first refresh.
     */
    override val progressInfo = MutableLiveData<KycBaseResult<KycProgressInfo>>()

    override suspend fun refresh() {
        // Setting value must happen on the main thread, so refresh runs in a coroutine on it. This
        // empty result signals that loading has started.
        progressInfo.value = KycBaseResult()
        val result = startRepository.getKyc()
        val kyc = result.value
        if (kyc == null) {
            // On failure only the error is published; the repository keeps whatever it held
            // before.
            progressInfo.value = KycBaseResult(null, result.error)
            return
        }
        val status = KycStatus.mapKycStatus(kyc.status)
        // The comment is left empty here; KycVerificationInteractor stores one with the reviewer's
        // text when it loads the review.
        kycRepository.setVerification(KycVerification(status, ""))
        // Missing name fields become empty strings. The birthday is reformatted for the form, and
        // the nationality code is looked up as a country.
        kycRepository.setPerson(KycPerson(kyc.firstName ?: "", kyc.lastName ?: "",
            KycPerson.formatForUi(kyc.birthday ?: ""), countryRepository.getCountry(kyc.nationality)))
        kycRepository.setAddress(KycAddress(kyc.address1 ?: "", kyc.address2 ?: "", kyc.city ?: "",
            kyc.zip ?: "", countryRepository.getCountry(kyc.country)))
        kycRepository.setPhotos(kyc.photos ?: KycPhotoInfoList())
        val steps = kyc.steps
        // A missing steps object or a null flag counts as a step not done.
        progressInfo.value = KycBaseResult(
            KycProgressInfo(steps?.mobile == true, steps?.person == true, steps?.address == true, steps?.identity == true, status)
        )
    }
}
