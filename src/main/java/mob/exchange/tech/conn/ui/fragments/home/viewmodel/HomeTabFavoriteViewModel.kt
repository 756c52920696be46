/*
 * Gives the base class the favourite pairs of the current market from RXCache, read again on every
 * rebuild.
 */
package mob.exchange.tech.conn.ui.fragments.home.viewmodel

import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.data.repository.trading.ticker.ISymbolTickerRepository

/**
 * The favourite pairs, in the order they were added.
 */
class HomeTabFavoriteViewModel(tickerRepository: ISymbolTickerRepository) : HomeTabBaseViewModel(tickerRepository) {

    override fun getSymbols() = RXCache.getFavorites(isFutures)
}
