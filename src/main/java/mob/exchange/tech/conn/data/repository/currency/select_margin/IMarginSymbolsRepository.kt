package mob.exchange.tech.conn.data.repository.currency.select_margin

import io.reactivex.Observable
import mob.exchange.tech.conn.data.network.sockets.dto.response.margin.Account
import mob.exchange.tech.conn.domain.models.common.base_result.BaseSocketResult

/**
 * The margin pairs and their accounts.
 */
interface IMarginSymbolsRepository {

    /** The futures accounts by symbol, now and after each change. */
    fun subscribeToFuturesAccounts(): Observable<BaseSocketResult<Map<String, Account>>>
}
