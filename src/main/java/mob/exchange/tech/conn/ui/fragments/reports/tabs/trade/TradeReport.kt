package mob.exchange.tech.conn.ui.fragments.reports.tabs.trade

import mob.exchange.tech.conn.data.network.sockets.dto.response.order.Order

/**
 * A trade row of the reports; [isProgress] and [isError] mark the loading and retry rows.
 */
data class TradeReport(
    val id: String,
    val orderId: String,
    val symbol: String,
    val baseCurrency: String,
    val quoteCurrency: String,
    val price: String,
    val volume: String,
    val fee: String,
    val pnl: String,
    val side: Order.Side,
    val date: String,
    val timestamp: Long,
    val feeCurrency: String,
    val isProgress: Boolean,
    val isError: Boolean = false
)
