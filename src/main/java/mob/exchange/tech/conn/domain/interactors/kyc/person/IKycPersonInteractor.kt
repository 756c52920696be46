/*
 * Reads and saves the personal-data step of the KYC record. setPerson suspends until the server
 * returns a result list or an error.
 */
package mob.exchange.tech.conn.domain.interactors.kyc.person

import mob.exchange.tech.conn.domain.models.kyc.KycBaseResult
import mob.exchange.tech.conn.domain.models.kyc.KycPerson
import mob.exchange.tech.conn.domain.models.kyc.KycSavePersonResult

interface IKycPersonInteractor {

    /** The person of the record as last loaded or saved. */
    val person: KycPerson

    suspend fun setPerson(person: KycPerson): KycBaseResult<ArrayList<KycSavePersonResult>>
}
