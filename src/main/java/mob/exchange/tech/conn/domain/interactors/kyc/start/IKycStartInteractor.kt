/*
 * Exposes the record's step progress as LiveData, together with a suspending refresh that reloads
 * it. Observers see a loading result first, then a value or an error.
 */
package mob.exchange.tech.conn.domain.interactors.kyc.start

import androidx.lifecycle.LiveData
import mob.exchange.tech.conn.domain.models.kyc.KycBaseResult
import mob.exchange.tech.conn.domain.models.kyc.KycProgressInfo

interface IKycStartInteractor {

    /** The progress of the record; a result without value and error means it is loading. */
    val progressInfo: LiveData<KycBaseResult<KycProgressInfo>>

    /** Loads the record anew. */
    suspend fun refresh()
}
