/*
 * Uploads an identity photo through the photo repository. It keeps the returned photo list in the
 * shared KYC repository, which is where photos reads from, so the two stay in step.
 */
package mob.exchange.tech.conn.domain.interactors.kyc.identity

import java.io.File
import mob.exchange.tech.conn.data.network.rest.dto.kyc.identity.KycPhotoInfoList
import mob.exchange.tech.conn.data.repository.kyc.IKycRepository
import mob.exchange.tech.conn.data.repository.kyc.identity.IKycPhotoRepository
import mob.exchange.tech.conn.data.repository.kyc.verification.IKycVerificationRepository
import mob.exchange.tech.conn.domain.interactors.kyc.KycBaseInteractor
import mob.exchange.tech.conn.domain.models.kyc.KycBaseResult
import mob.exchange.tech.conn.domain.models.kyc.KycPhotoType

/** Uploads the identity step's photos; a rejected record is opened for changes first. */
class KycPhotoInteractor(
    private val photoRepository: IKycPhotoRepository,
    private val kycRepository: IKycRepository,
    verificationRepository: IKycVerificationRepository
) : IKycPhotoInteractor, KycBaseInteractor(kycRepository, verificationRepository) {

    /**
     * Returns a new empty list when nothing is stored, so callers never receive null.
     */
    override val photos: KycPhotoInfoList
        get() = kycRepository.getPhotos() ?: KycPhotoInfoList()

    override suspend fun uploadPhoto(type: KycPhotoType, file: File): KycBaseResult<KycPhotoInfoList> {
        // resetRejectionStatus comes from KycBaseInteractor. A non-null error stops the upload
        // before anything is sent and is returned with no value.
        val baseError = resetRejectionStatus()
        if (baseError != null) return KycBaseResult(null, baseError)

        val response = photoRepository.uploadPhoto(type, file)
        // Only a response with a value replaces the stored list; after a failed upload the
        // previous photos remain.
        response.value?.let { kycRepository.setPhotos(it) }
        return response
    }
}
