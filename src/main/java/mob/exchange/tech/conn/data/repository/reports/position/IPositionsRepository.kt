/*
 * Contract of the positions screen: a stream of open positions per market, one symbol's account,
 * and the market close of a perpetual position.
 */
package mob.exchange.tech.conn.data.repository.reports.position

import io.reactivex.Observable
import io.reactivex.Single
import mob.exchange.tech.conn.data.network.sockets.dto.response.order.Order
import mob.exchange.tech.conn.data.network.sockets.dto.response.margin.Account
import mob.exchange.tech.conn.domain.models.common.base_result.BaseSocketResult
import mob.exchange.tech.conn.ui.fragments.reports.filter.FilterData

interface IPositionsRepository {

    /**
     * The accounts with an open position of the market [type] (MARGIN or FUTURES), by symbol.
     */
    fun subscribeToPositions(type: FilterData.Trades): Observable<BaseSocketResult<Map<String, Account>>>

    /**
     * The account of [symbolId] on each change. Nothing is emitted while the symbol has no
     * account.
     */
    fun subscribeToPosition(symbolId: String): Observable<Account>

    /**
     * Closes the position of the perpetual [symbolId] at the market; the order as the exchange took
     * it, or its refusal as an error.
     */
    fun closePosition(symbolId: String): Single<Order>
}
