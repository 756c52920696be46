package mob.exchange.tech.conn.data.repository.trading.balance

import io.reactivex.Observable
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.data.network.rest.dto.BalanceResponse

/**
 * The derivatives account, as RXCache keeps it from the balance snapshots.
 */
class FuturesAccountBalanceRepository : IBalanceRepository<BalanceResponse> {

    override fun getBalance(currency: String): BalanceResponse? = RXCache.getDerivativesBalance(currency)

    override fun getBalanceObservable(currency: String): Observable<BalanceResponse> =
        RXCache.onDerivativesBalanceSnapshot.toObservable()
            .map { getBalance(currency) ?: BalanceResponse(currency) }
            .distinctUntilChanged()
}
