package mob.exchange.tech.conn.domain.models

/**
 * One row of a market list: [id] is the pair ("BTCUSDT"), [symbol] and [tabBaseCurrency] its
 * title in two parts ("BTC", " / USDT"); the figures come formatted.
 */
data class MarketSymbol(
    val id: String = "",
    val symbol: String = "",
    val tabBaseCurrency: String = "",
    val volume: String = "",
    val price: String = "",
    val priceUsd: String = "",
    val change24: Float = 0f,
    val isFavorite: Boolean = false,
    val maxInitialLeverage: String? = null
)
