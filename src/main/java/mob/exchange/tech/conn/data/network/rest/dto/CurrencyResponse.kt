/*
 * Holds one currency record read from JSON through Gson, with each property bound to its JSON key
 * by SerializedName. The shortName property has no JSON key and starts empty. Callers fill it by
 * calling mapCurrencyName once id holds its final value.
 */
package mob.exchange.tech.conn.data.network.rest.dto

import com.google.gson.annotations.SerializedName
import mob.exchange.tech.conn.domain.common.CurrencyMapper

/**
 * shortName is declared in the class body, not the constructor, so the generated equals, hashCode,
 * toString and copy ignore it. Two responses differing only in shortName compare equal, and a copy
 * starts with an empty shortName.
 */
data class CurrencyResponse(
    @SerializedName("id") var id: String = "",
    @SerializedName("account_top_order") val accountTopOrder: Int? = null,
    @SerializedName("payout_enabled") val payoutEnabled: Boolean? = null,
    @SerializedName("precision_transfer") val precisionTransfer: Int? = null,
    @SerializedName("sign") val sign: String? = null,
    @SerializedName("payout_fee") val payoutFee: Double = 0.0,
    @SerializedName("is_instruments_stable") val isInstrumentsStable: Boolean? = null,
    @SerializedName("delisted") val delisted: Boolean? = null,
    @SerializedName("payin_enabled") val payinEnabled: Boolean = false,
    @SerializedName("crypto_payment_id_name") val cryptoPaymentIdName: String? = null,
    @SerializedName("crypto") val crypto: Boolean? = null,
    @SerializedName("transfer_enabled") val transferEnabled: Boolean? = null,
    @SerializedName("qr_prefix") val qrPrefix: String? = null,
    @SerializedName("precision_payout") val precisionPayout: Int? = null,
    @SerializedName("high_processing_time") val highProcessingTime: String? = null,
    @SerializedName("full_name") val fullName: String = "",
    @SerializedName("avg_processing_time") val avgProcessingTime: String? = null,
    @SerializedName("crypto_explorer") val cryptoExplorer: String? = null,
    @SerializedName("crypto_type") val cryptoType: String? = null,
    @SerializedName("payout_is_payment_id") val payoutIsPaymentId: Boolean? = null,
    @SerializedName("payin_payment_id") val payinPaymentId: Boolean = false,
    @SerializedName("payin_confirmations") val payinConfirmations: Int? = null,
    @SerializedName("low_processing_time") val lowProcessingTime: String? = null,
    @SerializedName("category") val category: String? = null,
    @SerializedName("token_family") val tokenFamily: String? = null
){
    // короткое обозначение валюты, вычисляется из id
    var shortName = ""

    // Derives shortName from the id that is current at call time. Because id is a var, changing it
    // later leaves shortName stale until this runs again.
    fun mapCurrencyName(){
        // Each call overwrites the previous value rather than keeping it.
        shortName = CurrencyMapper.map(id)
    }
}
