/*
 * Serves either spot or futures pairs from RXCache, chosen by isFutures, and ticks from the public
 * ticker provider. FuturesMarketsRepository is this same class with isFutures set.
 */
package mob.exchange.tech.conn.data.repository.markets

import androidx.lifecycle.LiveData
import io.reactivex.Observable
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.data.cache.pub.PublicData
import mob.exchange.tech.conn.domain.common.markets.FavoriteTab
import mob.exchange.tech.conn.domain.common.markets.MarketTab
import mob.exchange.tech.conn.domain.models.SymbolDTO

/**
 * The spot pairs, from RXCache and the public tickers.
 */
open class SpotMarketsRepository(private val isFutures: Boolean = false) : IMarketsRepository {

    /**
     * Chosen once, at construction; isFutures cannot change afterwards.
     */
    override val favoriteLiveData: LiveData<List<SymbolDTO>> =
        if (isFutures) RXCache.futuresFavorites else RXCache.favorites

    override val onTickObservable: Observable<*> = PublicData.tickerProvider.onTickers

    /**
     * The favourites tab reads the favourites directly; any other tab filters every pair through
     * tab.contains.
     */
    override fun getSymbols(tab: MarketTab): List<SymbolDTO> =
        if (tab == FavoriteTab) RXCache.getFavorites(isFutures)
        else RXCache.getAllSymbolsDto(isFutures = isFutures).filter { tab.contains(it) }
}
