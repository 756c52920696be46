/*
 * The ticker values are mutable and start at 0, or null for the leverage, until a caller fills
 * them in.
 */
package mob.exchange.tech.conn.domain.models

/**
 * A symbol as the market lists show it; the values below the constructor come from its ticker.
 */
class SymbolDTO(
    val symbol: String,
    val baseCurrencyName: String,
    val baseCurrencyId: String?,
    val quoteCurrencyName: String,
    val quoteCurrencyId: String,
    val marginTrading: Boolean
) {
    var volume: Double = 0.0
    var price: Double = 0.0
    var quantityIncrement: Double = 0.0
    var tickSize: Double = 0.0
    var change24: Double = 0.0
    var volumeQuote: Double = 0.0
    var maxInitialLeverage: String? = null
}
