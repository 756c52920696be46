/*
 * Holds a trading pair parsed by Gson. The symbol's id comes from the map key, not from the JSON
 * body, and the display names are derived. Both are filled by mapCurrencyNames after parsing.
 * These body properties stay out of the data class's equals, hashCode and copy.
 */
package mob.exchange.tech.conn.data.network.rest.dto

import com.google.gson.annotations.SerializedName
import mob.exchange.tech.conn.domain.common.CurrencyMapper

/**
 * A trading pair, keyed by its id in the symbols response. A perpetual's id ends in "_PERP".
 */
data class SymbolResponse(
    @SerializedName("base_currency") val baseCurrencyId: String? = null,
    @SerializedName("quote_currency") val quoteCurrencyId: String = "",
    @SerializedName("fee_currency") val feeCurrencyId: String = "",
    @SerializedName("take_rate") val takeLiquidityRate: String = "0",
    @SerializedName("make_rate") val provideLiquidityRate: String = "0",
    @SerializedName("quantity_increment") val quantityIncrement: Double = 0.0,
    @SerializedName("tick_size") val tickSize: Double = 0.0,
    @SerializedName("margin_trading") val marginTrading: Boolean = false,
    @SerializedName("max_initial_leverage") val maxInitialLeverage: Double? = null
) {
    /**
     * Empty until mapCurrencyNames runs.
     */
    var id = ""
    var baseCurrencyName = ""
    var quoteCurrencyName = ""

    /**
     * Takes the id from the response's key and the display names from the currency ids.
     */
    fun mapCurrencyNames(id: String) {
        this.id = id
        // A missing base currency is mapped from an empty string instead of failing.
        baseCurrencyName = CurrencyMapper.map(baseCurrencyId.orEmpty())
        quoteCurrencyName = CurrencyMapper.map(quoteCurrencyId)
    }
}
