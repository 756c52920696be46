/*
 * Reads a symbol's details synchronously from RXCache, with no network call.
 */
package mob.exchange.tech.conn.data.repository.symbol

import mob.exchange.tech.conn.data.cache.RXCache

class SymbolRepository : ISymbolRepository {
    override fun getSymbol(symbolId: String) = RXCache.getSymbol(symbolId)
}
