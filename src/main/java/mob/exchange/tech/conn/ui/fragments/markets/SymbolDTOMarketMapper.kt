/*
 * Turns a symbol into its base name and a quote suffix, so BTC against USDT gives ("BTC", " /
 * USDT").
 */
package mob.exchange.tech.conn.ui.fragments.markets

import kotlin.Pair
import mob.exchange.tech.conn.domain.models.SymbolDTO
import mob.exchange.tech.conn.mappers.SymbolDTOHomeMapper

class SymbolDTOMarketMapper(private val baseSymbols: List<String>) : SymbolDTOHomeMapper() {
    override fun getSymbolAndTabBase(symbolDto: SymbolDTO): Pair<String, String> {
        val base = symbolDto.baseCurrencyName
        val quote = symbolDto.quoteCurrencyName
        return Pair(base, " / $quote")
    }
}
