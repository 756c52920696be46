package mob.exchange.tech.conn.data.repository.markets

import androidx.lifecycle.LiveData
import io.reactivex.Observable
import mob.exchange.tech.conn.domain.common.markets.MarketTab
import mob.exchange.tech.conn.domain.models.SymbolDTO

/**
 * The pairs of one market (spot or futures) with their latest tickers.
 */
interface IMarketsRepository {

    /**
     * The favourite pairs of this market, renewed when the favourites change.
     */
    val favoriteLiveData: LiveData<List<SymbolDTO>>

    /**
     * Emits on every ticker message.
     */
    val onTickObservable: Observable<*>

    /**
     * The pairs of [tab] that have a ticker, unfiltered and unsorted.
     */
    fun getSymbols(tab: MarketTab): List<SymbolDTO>
}
