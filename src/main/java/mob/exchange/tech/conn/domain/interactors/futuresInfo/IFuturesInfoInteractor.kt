/*
 * Declares the contract for following one perpetual's index price as a stream of strings.
 */
package mob.exchange.tech.conn.domain.interactors.futuresInfo

import io.reactivex.Observable

interface IFuturesInfoInteractor {

    /** The perpetual's index price now and as it changes, on the main thread. */
    fun subscribeToIndexPrice(symbolId: String): Observable<String>
}
