/*
 * Reads and saves the KYC record's address step. setAddress suspends until the server answers with
 * a result list or an error.
 */
package mob.exchange.tech.conn.domain.interactors.kyc.address

import mob.exchange.tech.conn.domain.models.kyc.KycAddress
import mob.exchange.tech.conn.domain.models.kyc.KycBaseResult
import mob.exchange.tech.conn.domain.models.kyc.KycSaveAddressResult

interface IKycAddressInteractor {

    /** The address of the record as last loaded or saved. */
    fun getAddress(): KycAddress

    suspend fun setAddress(address: KycAddress): KycBaseResult<ArrayList<KycSaveAddressResult>>
}
