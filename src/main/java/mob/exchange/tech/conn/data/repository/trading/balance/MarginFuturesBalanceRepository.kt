package mob.exchange.tech.conn.data.repository.trading.balance

import io.reactivex.Observable
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.data.cache.trading.TradingData
import mob.exchange.tech.conn.domain.models.margin.MarginBalance

/**
 * What a futures order of a symbol can use: the derivatives balance of its quote currency at the
 * leverage of the symbol's account. Asked for by symbol.
 */
class MarginFuturesBalanceRepository : IBalanceRepository<MarginBalance> {

    override fun getBalance(currency: String): MarginBalance? {
        val symbol = RXCache.getSymbol(currency) ?: return null
        return MarginBalance(
            symbol = currency,
            marginBalance = RXCache.getDerivativesBalance(symbol.quoteCurrencyId)?.available ?: "0",
            marginBalanceOrders = "0",
            marginBalanceRequired = "0",
            leverage = TradingData.futuresAccountsData.getAccount(currency)?.leverage ?: symbol.maxInitialLeverage?.toInt()?.coerceAtMost(DEFAULT_LEVERAGE)?.toString() ?: "1"
        )
    }

    override fun getBalanceObservable(currency: String): Observable<MarginBalance> =
        Observable.merge(RXCache.onDerivativesBalanceSnapshot.toObservable(), TradingData.futuresAccountsData.accounts)
            .flatMap { Observable.fromIterable(listOfNotNull(getBalance(currency))) }
            .distinctUntilChanged()

    private companion object {
        /** The leverage of an account the stand-in opens, as long as the symbol allows it. */
        const val DEFAULT_LEVERAGE = 10
    }
}
