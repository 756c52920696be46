/*
 * Display model of an order in the report lists; footer rows are built with empty fields and one
 * of the two flags set. The alias getters expose updatedAtFormatted, quantity and cumQuantity
 * under the names date, volume and exec.
 */
package mob.exchange.tech.conn.ui.fragments.reports.tabs.order

import mob.exchange.tech.conn.data.network.sockets.dto.response.order.Order

/**
 * An order row of the reports; [isProgress] and [isError] mark the loading and retry rows.
 */
data class OrderReport(
    val id: String,
    val clientOrderId: String,
    val symbol: String,
    val baseCurrency: String,
    val quoteCurrency: String,
    val price: String,
    val quantity: String,
    val cumQuantity: String,
    val side: Order.Side,
    val updatedAt: Long,
    val updatedAtFormatted: String,
    val type: String,
    val status: Order.Status,
    val isOrderHistory: Boolean = false,
    val isProgress: Boolean = false,
    val isError: Boolean = false
) {
    val date get() = updatedAtFormatted
    val volume get() = quantity
    val exec get() = cumQuantity
}
