/*
 * Contract over isolated margin accounts keyed by symbol: a stream of one symbol's account and a
 * synchronous lookup.
 */
package mob.exchange.tech.conn.data.repository.trading.margin_pair

import io.reactivex.Observable
import mob.exchange.tech.conn.data.network.sockets.dto.response.margin.Account

interface IMarginAccountRepository {

    /**
     * The symbol's account now, when there is one, and after each change.
     */
    fun subscribeToMarginAccount(symbolId: String): Observable<Account>

    /**
     * Null when the symbol has no account.
     */
    fun getMarginAccount(symbol: String): Account?
}
