/*
 * Declares one suspending call that fetches the KYC review outcome and returns it or the error.
 */
package mob.exchange.tech.conn.domain.interactors.kyc.verification

import mob.exchange.tech.conn.domain.models.kyc.KycBaseResult
import mob.exchange.tech.conn.domain.models.kyc.KycVerification

interface IKycVerificationInteractor {

    /** Loads the review of the record: its status and the reviewer's comment. */
    suspend fun getVerification(): KycBaseResult<KycVerification>
}
