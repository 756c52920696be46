/*
 * Maps each candle period to its label. SymbolChartFragment shows the labels on radio buttons in
 * declaration order and sends the label to the view model.
 */
package mob.exchange.tech.conn.ui.fragments.charts.symboldetail

/**
 * Candle periods; the label is the exchange's name of the period, used in the candles channel
 * ("candles/M30") and shown on the period buttons.
 */
enum class Period(val label: String) {
    ONE_MINUTE("M1"),
    THREE_MINUTES("M3"),
    FIVE_MINUTES("M5"),
    FIFTEEN_MINUTES("M15"),
    THIRTY_MINUTES("M30"),
    ONE_HOUR("H1"),
    FOUR_HOURS("H4"),
    ONE_DAY("D1"),
    ONE_WEEK("D7"),
    ONE_MONTH("1M")
}
