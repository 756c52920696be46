/*
 * Defines the tabs that sort trading pairs in the market lists: a tab holds its display name and
 * decides membership by comparing a pair's base and quote currencies with its two lists. The
 * favourites tab matches no pair by currency, and the USDT tab takes its quote list from
 * availableUSDTConvertCurrencies.
 */
package mob.exchange.tech.conn.domain.common.markets

import mob.exchange.tech.conn.domain.common.availableUSDTConvertCurrencies
import mob.exchange.tech.conn.domain.models.SymbolDTO

/**
 * A tab of the market lists: the pairs quoted in [quoteCurrencies], and the pairs that have any
 * currency of [pairCurrenciesIntersection] on either side.
 */
open class MarketTab(
    name: String,
    private val quoteCurrencies: List<String>,
    private val pairCurrenciesIntersection: List<String> = listOf()
) {
    val visibleName: String = name

    /**
     * The quote currencies that put a pair into this tab.
     */
    val baseCurrencies: List<String> get() = quoteCurrencies

    /**
     * A pair matches if its quote is in the first list, or if either side is in the second: with
     * lists [BTC] and [ETH], both ETH/USDT and LTC/BTC match.
     */
    open fun contains(symbol: SymbolDTO): Boolean =
        symbol.quoteCurrencyName in quoteCurrencies ||
            symbol.baseCurrencyName in pairCurrenciesIntersection ||
            symbol.quoteCurrencyName in pairCurrenciesIntersection
}

/**
 * The favourite pairs; the repositories fill it from Settings.
 */
object FavoriteTab : MarketTab("Favorites", listOf()) {
    /**
     * Never matches by currency, so every pair in this tab has to come from outside contains.
     */
    override fun contains(symbol: SymbolDTO) = false
}

/**
 * Pairs quoted in USDT or one of its issues on other chains.
 */
object USDTMarketTab : MarketTab("USDT", availableUSDTConvertCurrencies)
