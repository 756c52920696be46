package mob.exchange.tech.conn.data.network.sockets.dto.response.margin

import com.google.gson.annotations.SerializedName

/**
 * A symbol's margin (isolated) or futures account: its margin, leverage and open position, as the
 * trading stream reports it. Amounts are decimal strings.
 */
data class Account(
    @SerializedName("symbol") val symbol: String = "",
    @SerializedName("leverage") val leverage: String = "1",
    @SerializedName("margin_balance") val marginBalance: String = "0",
    @SerializedName("margin_balance_orders") val marginBalanceOrders: String = "0",
    @SerializedName("margin_balance_required") val marginBalanceRequired: String = "0",
    @SerializedName("position") val position: MarginPosition? = null
)
