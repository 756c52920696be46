package mob.exchange.tech.conn.data.network.sockets.dto.response.margin

import com.google.gson.annotations.SerializedName

/**
 * A margin or futures account of the trading stream: the isolated margin held for one symbol.
 */
data class Account(
    @SerializedName("symbol") val symbol: String = "",
    @SerializedName("margin_balance") val marginBalance: String? = null,
    @SerializedName("margin_balance_orders") val marginBalanceOrders: String? = null,
    @SerializedName("margin_balance_required") val marginBalanceRequired: String? = null,
    @SerializedName("leverage") val leverage: String = "",
    @SerializedName("position") val position: MarginPosition? = null
)
