/*
 * Gson-mapped entry from the transaction history REST response, with timestamps parsed as Date and
 * shortcut getters into the optional native block.
 */
package mob.exchange.tech.conn.data.network.rest.dto

import com.google.gson.annotations.SerializedName
import java.util.Date

data class TransactionHistoryResponse(
    @SerializedName("id") val id: String,
    @SerializedName("created_at") val createdAt: Date,
    @SerializedName("updated_at") val updatedAt: Date,
    @SerializedName("status") val status: String,
    @SerializedName("type") val type: String,
    @SerializedName("subtype") val subtype: String?,
    @SerializedName("native") val native: Native?,
    @SerializedName("meta") val meta: Meta?
) {
    /**
     * Each shortcut reads native on every access and is null whenever native is missing from the
     * response.
     */
    val currencyId: String?
        get() = native?.currency

    val address: String?
        get() = native?.address

    val amount: Double?
        get() = native?.amount
}
