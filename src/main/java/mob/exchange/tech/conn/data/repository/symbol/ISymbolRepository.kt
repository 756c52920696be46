/*
 * Looks up one symbol's details, or null when none is known.
 */
package mob.exchange.tech.conn.data.repository.symbol

import mob.exchange.tech.conn.data.network.rest.dto.SymbolResponse

interface ISymbolRepository {
    fun getSymbol(symbolId: String): SymbolResponse?
}
