/*
 * Fetches fee rates from the REST API on the io scheduler and stores each answer in RXCache, where
 * the cached lookup reads it.
 */
package mob.exchange.tech.conn.data.repository.trading.commission

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.data.network.rest.datasource.API
import mob.exchange.tech.conn.data.network.rest.dto.FeeResponse

/**
 * The account's fee rates of a symbol from the REST API, kept in RXCache.
 */
class TradingCommissionRepository(private val api: API) : ICommissionRepository {

    /**
     * The cache is written only on success, so a failed call leaves the rates stored earlier in
     * place.
     */
    override fun getTradingCommission(symbol: String): Single<FeeResponse> =
        api.getTradingCommission(symbol)
            .subscribeOn(Schedulers.io())
            .doOnSuccess { RXCache.handleCommission(symbol, it) }

    /**
     * Reads what RXCache holds for the symbol, with no network call.
     */
    override fun getCachedTradingCommission(symbol: String): FeeResponse? = RXCache.commissions[symbol]
}
