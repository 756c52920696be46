/*
 * Declares the KYC person save. The address goes along with it, and the result is a list of
 * KycSavePersonResult entries.
 */
package mob.exchange.tech.conn.data.repository.kyc.person

import mob.exchange.tech.conn.domain.models.kyc.KycAddress
import mob.exchange.tech.conn.domain.models.kyc.KycBaseResult
import mob.exchange.tech.conn.domain.models.kyc.KycPerson
import mob.exchange.tech.conn.domain.models.kyc.KycSavePersonResult

interface IKycPersonRepository {

    /** Saves [kycPerson] with the record's [kycAddress] (the server takes the profile whole). */
    suspend fun setPerson(kycPerson: KycPerson, kycAddress: KycAddress): KycBaseResult<java.util.ArrayList<KycSavePersonResult>>
}
