/*
 * Keeps each part of the KYC record in its own field; each getter returns what the matching setter
 * last stored.
 */
package mob.exchange.tech.conn.data.repository.kyc

import mob.exchange.tech.conn.data.network.rest.dto.kyc.identity.KycPhotoInfoList
import mob.exchange.tech.conn.domain.models.kyc.KycAddress
import mob.exchange.tech.conn.domain.models.kyc.KycPerson
import mob.exchange.tech.conn.domain.models.kyc.KycVerification

/** Keeps the record in memory. */
class KycRepository : IKycRepository {

    /**
     * All four fields start null and only their setters write them. Nothing is persisted, so the
     * record lives only as long as this instance.
     */
    private var verification: KycVerification? = null
    private var person: KycPerson? = null
    private var address: KycAddress? = null
    private var photos: KycPhotoInfoList? = null

    override fun getVerification(): KycVerification? = verification

    /**
     * Replaces the previous value without merging the two.
     */
    override fun setVerification(verification: KycVerification) {
        this.verification = verification
    }

    override fun getPersonState(): KycPerson? = person

    override fun setPerson(person: KycPerson) {
        this.person = person
    }

    override fun getAddressState(): KycAddress? = address

    override fun setAddress(address: KycAddress) {
        this.address = address
    }

    override fun getPhotos(): KycPhotoInfoList? = photos

    override fun setPhotos(photos: KycPhotoInfoList) {
        this.photos = photos
    }
}
