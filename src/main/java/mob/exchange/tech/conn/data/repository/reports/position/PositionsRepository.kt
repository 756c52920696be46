/*
 * Reads positions from the margin and futures account streams that TradingData keeps. Closes a
 * perpetual position with a request on the trading stream, whose reply is matched by a fresh
 * client order id.
 */
package mob.exchange.tech.conn.data.repository.reports.position

import io.reactivex.Observable
import io.reactivex.Single
import mob.exchange.tech.conn.data.network.sockets.datasource.trading.TradingSubscription
import mob.exchange.tech.conn.data.network.sockets.dto.response.order.Order
import mob.exchange.tech.conn.data.cache.trading.TradingData
import mob.exchange.tech.conn.data.network.sockets.dto.response.margin.Account
import mob.exchange.tech.conn.domain.models.common.base_result.BaseSocketResult
import mob.exchange.tech.conn.ui.fragments.reports.filter.FilterData
import mob.exchange.tech.conn.utils.Formatter

/**
 * Positions from the margin and futures accounts of the trading stream.
 */
class PositionsRepository : IPositionsRepository {

    /**
     * Any type other than FUTURES reads the margin accounts. Accounts whose position is null are
     * dropped, so the map holds only open positions: {A: position, B: null} becomes {A: position}.
     */
    override fun subscribeToPositions(type: FilterData.Trades): Observable<BaseSocketResult<Map<String, Account>>> =
        (if (type == FilterData.Trades.FUTURES) TradingData.futuresAccountsData else TradingData.marginAccountsData)
            .accounts.map { accounts -> BaseSocketResult(accounts.filterValues { it.position != null }) }

    /**
     * The symbol's account each time it changes; a perpetual's comes from the futures accounts.
     */
    override fun subscribeToPosition(symbolId: String): Observable<Account> =
        (if (Formatter.isPerp(symbolId)) TradingData.futuresAccountsData else TradingData.marginAccountsData)
            .accounts.flatMap { Observable.fromIterable(listOfNotNull(it[symbolId])) }.distinctUntilChanged()

    override fun closePosition(symbolId: String): Single<Order> {
        // orderReply waits for the reply that carries this id, so each close gets its own id.
        val clientOrderId = TradingData.newClientOrderId()
        // Only the futures close method is sent, so a symbol that is not perpetual gets no spot or
        // margin variant here.
        return TradingData.orderReply(clientOrderId, TradingSubscription("futures_close_position", mapOf("client_order_id" to clientOrderId, "symbol" to symbolId)))
    }
}
