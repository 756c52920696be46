/*
 * Declares an in-app copy of the KYC record: the verification, the person, the address and the
 * photos.
 */
package mob.exchange.tech.conn.data.repository.kyc

import mob.exchange.tech.conn.data.network.rest.dto.kyc.identity.KycPhotoInfoList
import mob.exchange.tech.conn.domain.models.kyc.KycAddress
import mob.exchange.tech.conn.domain.models.kyc.KycPerson
import mob.exchange.tech.conn.domain.models.kyc.KycVerification

/**
 * The KYC record as the app last knew it: loaded with the record, updated by the steps' saves.
 */
interface IKycRepository {

    /**
     * Null until setVerification has run.
     */
    fun getVerification(): KycVerification?

    fun setVerification(verification: KycVerification)

    fun getPersonState(): KycPerson?

    fun setPerson(person: KycPerson)

    fun getAddressState(): KycAddress?

    fun setAddress(address: KycAddress)

    /**
     * Null until setPhotos has run.
     */
    fun getPhotos(): KycPhotoInfoList?

    fun setPhotos(photos: KycPhotoInfoList)
}
