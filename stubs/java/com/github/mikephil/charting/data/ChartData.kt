/*
 * Sets are held in a mutable list; combined data keeps one candle, one line and one bar group.
 */
package com.github.mikephil.charting.data

/**
 * Stand-in for MPAndroidChart's chart data (com.github.PhilJay:MPAndroidChart, a chart renderer not
 * served from Maven Central): the data sets one chart shows.
 */
open class ChartData<T : DataSet<*>>(vararg sets: T) {
    val dataSets: MutableList<T> = sets.toMutableList()
}

class LineData(vararg sets: LineDataSet) : ChartData<LineDataSet>(*sets)

class BarData(vararg sets: BarDataSet) : ChartData<BarDataSet>(*sets)

class CandleData(vararg sets: CandleDataSet) : ChartData<CandleDataSet>(*sets)

/** Candles, lines and bars drawn over each other. */
class CombinedData {
    var candleData: CandleData? = null
        private set
    var lineData: LineData? = null
        private set
    var barData: BarData? = null
        private set

    fun setData(data: CandleData) {
        candleData = data
    }

    fun setData(data: LineData) {
        lineData = data
    }

    fun setData(data: BarData) {
        barData = data
    }
}
