/*
 * Maps symbol data into market-list rows with formatted volume, price and a USD-equivalent price,
 * plus a favorite flag. Favorites are read from Settings once per map call. Subclasses can
 * override getSymbolAndTabBase to change the title and tab name.
 */
package mob.exchange.tech.conn.mappers

import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.data.storage.hawk.Settings
import mob.exchange.tech.conn.domain.models.MarketSymbol
import mob.exchange.tech.conn.domain.models.SymbolDTO
import mob.exchange.tech.conn.utils.Formatter

open class SymbolDTOHomeMapper : BaseMapper<List<SymbolDTO>, List<MarketSymbol>> {

    companion object {
        private const val VOLUME_ACCURACY = 6
    }

    override fun map(from: List<SymbolDTO>): List<MarketSymbol> {
        // Favorites are loaded into a map so each symbol's check is a key lookup. Matching uses
        // the raw symbol id, not the built title.
        val favorites = hashMapOf<String, String>()
        Settings.getFavorites()
            .forEach {
                favorites[it] = it
            }
        return from.map { symbol ->

            val (title, tabName) = getSymbolAndTabBase(symbol)
            MarketSymbol(
                id = symbol.symbol,
                symbol = title,
                tabBaseCurrency = tabName,
                volume = Formatter.amountVolumeWithAccuracy(symbol.volume, VOLUME_ACCURACY),
                price = Formatter.amountWithAccuracy(symbol.price, Formatter.getNumberAfterDot(symbol.tickSize)),
                priceUsd = getPriceUsd(symbol),
                change24 = symbol.change24.toFloat(),
                isFavorite = favorites.containsKey(symbol.symbol),
                maxInitialLeverage = symbol.maxInitialLeverage
            )
        }
    }

    private fun getPriceUsd(symbolDto: SymbolDTO): String {

        val estimatedPrice = RXCache.getEstimatedPrice(symbolDto.price, symbolDto)

        // Looks up the base currency paired with BTC, so base ETH gives ETHBTC, and that symbol's
        // tickSize sets the accuracy. If the symbol or its tickSize is missing, an estimate of
        // exactly 1.0 prints as "1" and any other value goes through amountRoundUpTo11.
        val symbol = RXCache.getSymbol("${symbolDto.baseCurrencyName}BTC")

        return symbol?.tickSize?.let {
            Formatter.amountWithAccuracy(
                estimatedPrice,
                Formatter.getNumberAfterDot(it)
            )
        } ?: if (estimatedPrice == 1.0) "1" else Formatter.amountRoundUpTo11(estimatedPrice)
    }

    /**
     * The default title is "BASE / QUOTE" and the tab name is empty.
     */
    open fun getSymbolAndTabBase(symbolDto: SymbolDTO): Pair<String, String> {
        return Pair("${symbolDto.baseCurrencyName} / ${symbolDto.quoteCurrencyName}", "")
    }



}
