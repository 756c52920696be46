/*
 * Validates a KYC address, clears any rejection status, and then submits the address together with
 * the stored person to the address repository. The address is cached locally only when the
 * repository answers OK. getAddress returns the cached address, or an empty default when none is
 * stored.
 */
package mob.exchange.tech.conn.domain.interactors.kyc.address

import mob.exchange.tech.conn.data.repository.kyc.IKycRepository
import mob.exchange.tech.conn.data.repository.kyc.address.IKycAddressRepository
import mob.exchange.tech.conn.data.repository.kyc.verification.IKycVerificationRepository
import mob.exchange.tech.conn.domain.interactors.kyc.KycBaseInteractor
import mob.exchange.tech.conn.domain.models.kyc.KycAddress
import mob.exchange.tech.conn.domain.models.kyc.KycBaseResult
import mob.exchange.tech.conn.domain.models.kyc.KycSaveAddressResult

class KycAddressInteractor constructor(
    private val kycRepository: IKycRepository,
    private val addressRepository: IKycAddressRepository,
    verificationRepository: IKycVerificationRepository,
) : IKycAddressInteractor, KycBaseInteractor(kycRepository, verificationRepository) {
    override fun getAddress(): KycAddress {
        return kycRepository.getAddressState() ?: KycAddress()
    }

    override suspend fun setAddress(address: KycAddress): KycBaseResult<ArrayList<KycSaveAddressResult>> {
        // The checks run in the order country, first address line, city. Only the first failure is
        // reported, as a one-element list, and no network call is made.
        if (address.country?.country.isNullOrEmpty()) {
            val list = ArrayList<KycSaveAddressResult>()
            list.add(KycSaveAddressResult.COUNTRY_IS_INCORRECT)
            return KycBaseResult(list)
        }

        if (address.addressFirst.isBlank()) {
            val list = ArrayList<KycSaveAddressResult>()
            list.add(KycSaveAddressResult.ADDRESS_1_IS_INCORRECT)
            return KycBaseResult(list)
        }

        if (address.city.isBlank()) {
            val list = ArrayList<KycSaveAddressResult>()
            list.add(KycSaveAddressResult.CITY_IS_INCORRECT)
            return KycBaseResult(list)
        }

        // The rejection reset runs before submission, and if it fails the call returns that error
        // with a null value.
        val baseError = resetRejectionStatus()
        if (baseError != null)
            return KycBaseResult(null, baseError)

        // With no stored person state, the call ends with a Throwable result and no submission.
        val person = kycRepository.getPersonState()
            ?: return KycBaseResult<ArrayList<KycSaveAddressResult>>(Throwable("KycPerson is null"))

        val response = addressRepository.setAddress(address, person)
        response.value?.let { list ->
            if (list.firstOrNull() == KycSaveAddressResult.OK) {
                kycRepository.setAddress(address)
            }
        }

        return response
    }
}
