/*
 * Holds one balance parsed by Gson. currencyName is not a JSON field and is not part of the data
 * class's equals or copy. It stays empty until mapCurrency fills it from CurrencyMapper.
 */
package mob.exchange.tech.conn.data.network.rest.dto

import com.google.gson.annotations.SerializedName
import mob.exchange.tech.conn.domain.common.CurrencyMapper

/**
 * One currency's balance in an account (main, spot trading or derivatives).
 */
data class BalanceResponse(
    @SerializedName("currency") val currencyId: String = "",
    @SerializedName("available") val available: String? = null,
    @SerializedName("reserved") val reserved: String? = null,
    @SerializedName("reserved_margin") val reservedMargin: String? = null
) {
    var currencyName = ""

    fun mapCurrency() {
        currencyName = CurrencyMapper.map(currencyId)
    }
}
