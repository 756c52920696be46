/*
 * Fetches the review status and turns it into a KycVerification. The result is written to the KYC
 * repository before it is returned, so other readers of the repository see the same review.
 */
package mob.exchange.tech.conn.domain.interactors.kyc.verification

import mob.exchange.tech.conn.data.repository.kyc.IKycRepository
import mob.exchange.tech.conn.data.repository.kyc.identity.IKycPhotoRepository
import mob.exchange.tech.conn.data.repository.kyc.verification.IKycVerificationRepository
import mob.exchange.tech.conn.domain.models.kyc.KycBaseResult
import mob.exchange.tech.conn.domain.models.kyc.KycStatus
import mob.exchange.tech.conn.domain.models.kyc.KycVerification

/**
 * The review of the record, kept in the KYC repository as KycBaseInteractor keeps it. The photo
 * repository its definition passes is not needed for that.
 */
class KycVerificationInteractor(
    private val verificationRepository: IKycVerificationRepository,
    @Suppress("UNUSED_PARAMETER") photoRepository: IKycPhotoRepository,
    private val kycRepository: IKycRepository
) : IKycVerificationInteractor {

    override suspend fun getVerification(): KycBaseResult<KycVerification> {
        val result = verificationRepository.getKycStatus()
        // Without a value, the repository's error is returned and nothing is stored.
        val status = result.value ?: return KycBaseResult(null, result.error)
        // As KycBaseInteractor reads it: the request's reason before the message.
        val verification = KycVerification(KycStatus.mapKycStatus(status.status), status.requestReason ?: status.message ?: "")
        kycRepository.setVerification(verification)
        return KycBaseResult(verification)
    }
}
