/*
 * Serves currency-detail data mostly from RXCache, with only the transaction history also going to
 * the network. The API snapshot is written into the cache and then read back for the currency.
 * Exchange pairs come from cached symbol DTOs, sorted and then mapped. The margin flags come from
 * cached futures symbols.
 */
package mob.exchange.tech.conn.data.repository.currency.detail

import io.reactivex.Observable
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.data.network.rest.dto.CurrencyResponse
import mob.exchange.tech.conn.domain.models.CurrencyTransactionHistory
import mob.exchange.tech.conn.domain.models.ExchangePair
import mob.exchange.tech.conn.mappers.SymbolDtoExchangePairMapper
import mob.exchange.tech.conn.ui.App

class CurrencyDetailRepository : ICurrencyDetailRepository {

    override fun getTransactionHistory(currency: String): Observable<List<CurrencyTransactionHistory>> {
        val cached = RXCache.getTransferHistoryDetail(currency)
        // Each response is first stored in the cache, then re-read for this currency, so
        // subscribers get the cache's filtered view and not the raw response.
        val http = App.api.getTransactionHistory().map { history -> RXCache.handleTransactionHistorySnapshot(
            history
        ); RXCache.getTransferHistoryDetail(currency) }
        // With an empty cache only the network result is emitted, so subscribers never receive an
        // empty list before the refreshed one.
        return if (cached.isNotEmpty()) Observable.merge(Observable.just(cached), http) else http
    }

    override fun getCurrency(currency: String): CurrencyResponse? = RXCache.getCurrency(currency)

    override fun getExchangePairs(currency: String): List<ExchangePair> =
        SymbolDtoExchangePairMapper().map(
            RXCache.getSymbolsDto(currency).sortedWith(
                CurrencyDetailRepositoryComparator()
            )
        )

    override fun getMarginAvailability(currency: String): Boolean {
        val list = RXCache.getSymbolsFutures(currency)
        return list.isNotEmpty() && list.any { it.marginTrading }
    }

    override fun getMarginQuoteAvailability(quoteCurrency: String): Boolean {
        val list = RXCache.getSymbolsFutures(quoteCurrency)
        // Unlike getMarginAvailability, a symbol counts only if its quote currency id also equals
        // the argument.
        return list.isNotEmpty() && list.any { it.marginTrading && it.quoteCurrencyId == quoteCurrency }
    }
}
