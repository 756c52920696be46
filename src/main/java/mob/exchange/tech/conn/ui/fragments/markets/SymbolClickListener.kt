/*
 * One callback, carrying the tapped MarketSymbol.
 */
package mob.exchange.tech.conn.ui.fragments.markets

import mob.exchange.tech.conn.domain.models.MarketSymbol

/**
 * The markets screen, told by its tab pages which pair was tapped.
 */
interface SymbolClickListener {
    fun onSymbolClicked(symbol: MarketSymbol)
}
