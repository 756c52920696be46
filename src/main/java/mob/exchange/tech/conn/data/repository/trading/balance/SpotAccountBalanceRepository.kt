package mob.exchange.tech.conn.data.repository.trading.balance

import io.reactivex.Observable
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.data.network.rest.dto.BalanceResponse

/**
 * The spot trading account, as RXCache keeps it from the balance snapshots.
 */
class SpotAccountBalanceRepository : IBalanceRepository<BalanceResponse> {

    override fun getBalance(currency: String): BalanceResponse? = RXCache.getTradingBalance(currency)

    override fun getBalanceObservable(currency: String): Observable<BalanceResponse> =
        RXCache.onTradingBalanceSnapshot.toObservable()
            .map { getBalance(currency) ?: BalanceResponse(currency) }
            .distinctUntilChanged()
}
