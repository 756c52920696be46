/*
 * Saves the person step through the person repository and keeps the accepted person in the shared
 * KYC repository, which is where person reads from. The record's stored address is sent along with
 * every save.
 */
package mob.exchange.tech.conn.domain.interactors.kyc.person

import mob.exchange.tech.conn.data.repository.kyc.IKycRepository
import mob.exchange.tech.conn.data.repository.kyc.person.IKycPersonRepository
import mob.exchange.tech.conn.data.repository.kyc.verification.IKycVerificationRepository
import mob.exchange.tech.conn.domain.interactors.kyc.KycBaseInteractor
import mob.exchange.tech.conn.domain.models.kyc.KycAddress
import mob.exchange.tech.conn.domain.models.kyc.KycBaseResult
import mob.exchange.tech.conn.domain.models.kyc.KycPerson
import mob.exchange.tech.conn.domain.models.kyc.KycSavePersonResult

/**
 * Saves the person with the record's address, as the address step saves the address; a rejected
 * record is opened for changes first.
 */
class KycPersonInteractor(
    private val kycRepository: IKycRepository,
    private val personRepository: IKycPersonRepository,
    verificationRepository: IKycVerificationRepository
) : IKycPersonInteractor, KycBaseInteractor(kycRepository, verificationRepository) {

    /**
     * Returns a new empty KycPerson when none is stored, so the form always has an object.
     */
    override val person: KycPerson
        get() = kycRepository.getPersonState() ?: KycPerson()

    override suspend fun setPerson(person: KycPerson): KycBaseResult<ArrayList<KycSavePersonResult>> {
        // A non-null error from reopening the record ends the call before the person is sent.
        val baseError = resetRejectionStatus()
        if (baseError != null) return KycBaseResult(null, baseError)

        // The stored address is sent with the person, or an empty KycAddress when none has been
        // loaded or saved yet.
        val response = personRepository.setPerson(person, kycRepository.getAddressState() ?: KycAddress())
        // The person is stored only when the first result is SUCCESS. A null or empty list, or any
        // other first result, leaves the stored person unchanged.
        if (response.value?.firstOrNull() == KycSavePersonResult.SUCCESS) kycRepository.setPerson(person)
        return response
    }
}
