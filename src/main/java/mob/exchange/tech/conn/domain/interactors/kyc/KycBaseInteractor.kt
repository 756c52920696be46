/*
 * Clears a REJECTED or INFORMATION_REQUEST verification status on the server, then reloads the new
 * status into the local KYC repository. Subclasses call resetRejectionStatus before they submit
 * new data. It returns null when no reset was needed, and otherwise returns the error from the
 * failing repository call.
 */
package mob.exchange.tech.conn.domain.interactors.kyc

import mob.exchange.tech.conn.data.repository.kyc.IKycRepository
import mob.exchange.tech.conn.data.repository.kyc.verification.IKycVerificationRepository
import mob.exchange.tech.conn.domain.models.common.base_result.BaseError
import mob.exchange.tech.conn.domain.models.kyc.KycStatus
import mob.exchange.tech.conn.domain.models.kyc.KycVerification

open class KycBaseInteractor constructor(
    private val kycRepository: IKycRepository,
    private val kycVerificationRepository: IKycVerificationRepository,
) {
    suspend fun resetRejectionStatus(): BaseError? {
        val status = kycRepository.getVerification()?.status
        val isWasRejected = status == KycStatus.REJECTED
        val isWasInformationRequest = status == KycStatus.INFORMATION_REQUEST

        if (isWasRejected || isWasInformationRequest) {
            val result = kycVerificationRepository.resetRejectedStatus()

            // Anything other than an explicit true ends the call here, so the status is not
            // reloaded.
            if (result.value != true) {
                return result.error
            }

            return loadNewVerificationStatus()
        }

        return null
    }

    private suspend fun loadNewVerificationStatus(): BaseError? {
        val result = kycVerificationRepository.getKycStatus()

        // The local verification is replaced only when the status call produced a value, but its
        // error is returned either way.
        result.value?.let {
            val status = KycStatus.mapKycStatus(it.status)
            // A requestReason takes priority over message, and an empty string is used when both
            // are null.
            val message = it.requestReason ?: it.message ?: ""
            val newVerification = KycVerification(status, message)
            kycRepository.setVerification(newVerification)
        }

        return result.error
    }

}
