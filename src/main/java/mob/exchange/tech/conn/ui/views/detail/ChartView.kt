/*
 * The view side of a chart: a presenter hands it a symbol's whole candle list, or a message to
 * show when loading fails.
 */
package mob.exchange.tech.conn.ui.views.detail

import mob.exchange.tech.conn.data.network.sockets.dto.response.candle.Candle

/**
 * A view that draws a symbol's candles, fed by a ChartPresenter.
 */
interface ChartView {
    /** All the candles of the chart's period, oldest first. */
    fun updateChart(candles: List<Candle>)
    fun showError(message: String)
}
