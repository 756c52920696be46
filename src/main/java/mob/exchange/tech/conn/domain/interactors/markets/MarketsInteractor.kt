/*
 * Passes favourites and ticks straight through from the repository and builds the market list in
 * memory. The list is filtered first, then sorted ascending, then reversed when the sort is
 * descending. The class is open so that other market lists can reuse these rules over another
 * repository.
 */
package mob.exchange.tech.conn.domain.interactors.markets

import mob.exchange.tech.conn.data.repository.markets.IMarketsRepository
import mob.exchange.tech.conn.data.storage.hawk.Settings
import mob.exchange.tech.conn.domain.common.markets.MarketTab
import mob.exchange.tech.conn.domain.models.SymbolDTO
import mob.exchange.tech.conn.ui.fragments.markets.sort.Sort
import mob.exchange.tech.conn.ui.fragments.markets.sort.SortDirection
import mob.exchange.tech.conn.ui.fragments.markets.sort.SortEntity

open class MarketsInteractor(private val repository: IMarketsRepository) : IMarketsInteractor {

    override val favoriteLiveData = repository.favoriteLiveData

    override val onTickObservable = repository.onTickObservable

    /**
     * Reads the flag from Settings rather than from the repository.
     */
    override fun getFavoriteItem(symbol: String) = Pair(symbol, Settings.isFavorite(symbol))

    /**
     * The filter matches the start of the base currency or any part of "BASEQUOTE" or "BASE/QUOTE",
     * ignoring case.
     */
    override fun getSymbols(tab: MarketTab, filter: String, sort: Sort, showOnlyMarginTradingSymbols: Boolean): List<SymbolDTO> {
        // Trimming stops a stray space from hiding every pair; a blank filter matches all pairs.
        val text = filter.trim()
        // Example for ETH/BTC: the filter "eth/b" matches only through the slash form, and "hbt"
        // matches through "ETHBTC".
        val symbols = repository.getSymbols(tab).filter {
            (!showOnlyMarginTradingSymbols || it.marginTrading) && (text.isEmpty() ||
                it.baseCurrencyName.startsWith(text, true) ||
                "${it.baseCurrencyName}${it.quoteCurrencyName}".contains(text, true) ||
                "${it.baseCurrencyName}/${it.quoteCurrencyName}".contains(text, true))
        }
        val sorted = when (sort.entity) {
            // Name order compares the "BASE/QUOTE" strings, and String comparison in Kotlin is
            // case-sensitive.
            SortEntity.NAME -> symbols.sortedBy { "${it.baseCurrencyName}/${it.quoteCurrencyName}" }
            SortEntity.VOL -> symbols.sortedBy { it.volume }
            SortEntity.LAST_PRISE -> symbols.sortedBy { it.price }
            SortEntity.CHANGE -> symbols.sortedBy { it.change24 }
        }
        // Descending order reverses the ascending list, so pairs with equal keys also come out in
        // reverse order.
        return if (sort.direction == SortDirection.DESC) sorted.reversed() else sorted
    }
}
