package mob.exchange.tech.conn.data.repository.reports.position

import io.reactivex.Observable
import mob.exchange.tech.conn.data.network.sockets.dto.response.margin.Account
import mob.exchange.tech.conn.domain.models.common.base_result.BaseSocketResult
import mob.exchange.tech.conn.ui.fragments.reports.filter.FilterData

interface IPositionsRepository {

    /**
     * The accounts with an open position of the market [type] (MARGIN or FUTURES), by symbol.
     */
    fun subscribeToPositions(type: FilterData.Trades): Observable<BaseSocketResult<Map<String, Account>>>

    fun subscribeToPosition(symbolId: String): Observable<Account>
}
