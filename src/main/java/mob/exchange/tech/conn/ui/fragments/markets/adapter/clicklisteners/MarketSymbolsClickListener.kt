/*
 * Row callbacks of the market list, each handed the tapped row's symbol.
 */
package mob.exchange.tech.conn.ui.fragments.markets.adapter.clicklisteners

import mob.exchange.tech.conn.domain.models.MarketSymbol

interface MarketSymbolsClickListener {
    fun onSymbolClicked(symbol: MarketSymbol)
    fun onFavoriteClicked(symbol: MarketSymbol)
}
