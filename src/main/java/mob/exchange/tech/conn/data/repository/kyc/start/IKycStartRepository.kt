/*
 * Declares the single call that loads the account's KYC record into a KycBaseResult.
 */
package mob.exchange.tech.conn.data.repository.kyc.start

import mob.exchange.tech.conn.data.network.rest.dto.kyc.KycResponse
import mob.exchange.tech.conn.domain.models.kyc.KycBaseResult

interface IKycStartRepository {

    /** The account's KYC record. */
    suspend fun getKyc(): KycBaseResult<KycResponse>
}
