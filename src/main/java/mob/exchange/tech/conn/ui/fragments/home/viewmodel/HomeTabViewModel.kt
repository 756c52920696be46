/*
 * Gives the base class every pair of the current market from RXCache on every rebuild.
 * sortedByDescending is stable, so pairs with equal volume keep the cache's order.
 */
package mob.exchange.tech.conn.ui.fragments.home.viewmodel

import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.data.repository.trading.ticker.ISymbolTickerRepository

/**
 * All pairs with a ticker, the busiest first.
 */
class HomeTabViewModel(tickerRepository: ISymbolTickerRepository) : HomeTabBaseViewModel(tickerRepository) {

    override fun getSymbols() = RXCache.getAllSymbolsDto(isFutures = isFutures).sortedByDescending { it.volume }
}
