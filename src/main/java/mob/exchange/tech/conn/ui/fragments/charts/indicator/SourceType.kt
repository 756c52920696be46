/*
 * IndicatorTopMA defaults to CLOSE; the constants carry nothing but their names.
 */
package mob.exchange.tech.conn.ui.fragments.charts.indicator

/**
 * The candle price an indicator is computed from; HL2, HLC3 and OHLC4 are averages of those prices.
 */
enum class SourceType {
    OPEN, CLOSE, HIGH, LOW, HL2, HLC3, OHLC4
}
