/*
 * Declares the KYC address save. Callers also pass the record's current person, and the result is
 * a list of KycSaveAddressResult entries.
 */
package mob.exchange.tech.conn.data.repository.kyc.address

import mob.exchange.tech.conn.domain.models.kyc.KycAddress
import mob.exchange.tech.conn.domain.models.kyc.KycBaseResult
import mob.exchange.tech.conn.domain.models.kyc.KycPerson
import mob.exchange.tech.conn.domain.models.kyc.KycSaveAddressResult

interface IKycAddressRepository {

    /** Saves [kycAddress] with the record's [kycPerson] (the server takes the profile whole). */
    suspend fun setAddress(kycAddress: KycAddress, kycPerson: KycPerson): KycBaseResult<ArrayList<KycSaveAddressResult>>
}
