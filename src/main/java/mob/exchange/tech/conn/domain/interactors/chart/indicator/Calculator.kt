/*
 * Declares the contract every chart indicator calculator follows: take its settings, tell whether
 * new settings differ, and give each candle's value by index.
 */
package mob.exchange.tech.conn.domain.interactors.chart.indicator

/**
 * Computes one indicator's points from the chart's candles, kept in step with them: calculate()
 * rebuilds all points, addNewCandle() adds the point of a new last candle, updateLastCandle()
 * recomputes the last point after the last candle changed.
 */
interface Calculator<T> {
    fun setIndicator(indicator: T)
    fun indicatorIsChanged(indicator: T): Boolean
    fun calculate()
    fun addNewCandle()
    fun updateLastCandle()
    fun reset()
    fun getDataByIndex(index: Int): Float
}
