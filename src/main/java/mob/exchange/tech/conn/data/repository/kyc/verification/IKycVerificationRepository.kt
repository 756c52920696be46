/*
 * Declares reopening a refused KYC record and reading the record's status.
 */
package mob.exchange.tech.conn.data.repository.kyc.verification

import mob.exchange.tech.conn.data.network.rest.dto.kyc.KycStatusResponse
import mob.exchange.tech.conn.domain.models.kyc.KycBaseResult

interface IKycVerificationRepository {

    /** Opens a rejected record (or one asked for more) for changes; true when it is open. */
    suspend fun resetRejectedStatus(): KycBaseResult<Boolean>

    /**
     * The current KYC status, or an error.
     */
    suspend fun getKycStatus(): KycBaseResult<KycStatusResponse>
}
