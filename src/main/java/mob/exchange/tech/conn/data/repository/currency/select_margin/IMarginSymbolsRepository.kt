/*
 * Declares the spot and futures symbols, and the margin and futures accounts keyed by symbol, with
 * each account map wrapped in a BaseSocketResult.
 */
package mob.exchange.tech.conn.data.repository.currency.select_margin

import io.reactivex.Observable
import mob.exchange.tech.conn.data.network.rest.dto.SymbolResponse
import mob.exchange.tech.conn.data.network.sockets.dto.response.margin.Account
import mob.exchange.tech.conn.domain.models.common.base_result.BaseSocketResult

/**
 * The margin pairs and their accounts.
 */
interface IMarginSymbolsRepository {

    /** The spot and the futures symbols by id. */
    val symbols: Map<String, SymbolResponse>
    val futuresSymbols: Map<String, SymbolResponse>

    /** The spot margin accounts by symbol, now and after each change. */
    fun subscribeToMarginAccounts(): Observable<BaseSocketResult<Map<String, Account>>>

    /** The futures accounts by symbol, now and after each change. */
    fun subscribeToFuturesAccounts(): Observable<BaseSocketResult<Map<String, Account>>>
}
