/*
 * Computes Bollinger Bands from candle closes into three line data sets: index 0 holds the moving
 * average, index 1 the upper band and index 2 the lower band, each entry placed at its candle's x.
 * setIndicator stores length and mult. calculate rebuilds every point, addNewCandle appends one
 * for the last candle, and updateLastCandle replaces that point. Public methods are synchronized
 * on the instance.
 */
package mob.exchange.tech.conn.domain.interactors.chart.indicator

import com.github.mikephil.charting.data.CandleEntry
import com.github.mikephil.charting.data.DataSet
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import mob.exchange.tech.conn.ui.fragments.charts.indicator.adapter.models.IndicatorTopBB
import kotlin.math.pow
import kotlin.math.sqrt

open class BBCalculator(
    val inputDataSet: DataSet<CandleEntry>,
    val bbDataSet: Array<LineDataSet>
) : Calculator<IndicatorTopBB> {

    /**
     * Window size in candles; it is 0 until setIndicator runs, and calculation returns early
     * unless it lies within 1..candle count.
     */
    var length = 0
        private set
    /**
     * Multiplier on the standard deviation; with mult 2, average 2 and deviation 0.5 the bands sit
     * at 3 and 1.
     */
    var mult = 0
        private set

    @Synchronized
    override fun setIndicator(indicator: IndicatorTopBB) {
        length = indicator.length
        mult = indicator.mult
    }

    @Synchronized
    override fun indicatorIsChanged(indicator: IndicatorTopBB): Boolean {
        return length != indicator.length
                || mult != indicator.mult
    }

    @Synchronized
    override fun calculate() {
        if(length <= 0 || length > inputDataSet.values.size) return
        // Clearing first keeps one band point per candle from index length - 1 onward.
        reset()
        // rolling sum over the last `length` closes
        var sum = 0.0
        val beginIndex = length - 1
        for (index in 0..beginIndex) {
            sum += getDataByIndex(index)
        }
        var average = sum / length
        var standardDeviation = getStandardDeviation(beginIndex, average)
        var candle = inputDataSet.values[beginIndex]
        addBB(candle, average, standardDeviation)
        // Slides the window one candle at a time: with length 3, at i = 3 the close at 0 leaves
        // the sum and the close at 3 enters.
        for (i in length..inputDataSet.values.size - 1) {
            sum -= getDataByIndex(i - length)
            sum += getDataByIndex(i)
            average = sum / length
            standardDeviation = getStandardDeviation(i, average)
            candle = inputDataSet.values[i]
            addBB(candle, average, standardDeviation)
        }
        for(ds in bbDataSet){
            ds.notifyDataSetChanged()
        }
    }

    @Synchronized
    override fun addNewCandle() {
        if(length <= 0 || length > inputDataSet.values.size) return
        val candle = inputDataSet.values.last()
        var average = 0.0
        // No running sum is kept between calls, so the window ending at the last candle is summed
        // directly.
        for (i in inputDataSet.values.size - length..inputDataSet.values.size - 1) {
            average += getDataByIndex(i)
        }
        average /= length
        val standardDeviation = getStandardDeviation(inputDataSet.values.lastIndex, average)
        addBB(candle, average, standardDeviation)
    }

    @Synchronized
    override fun updateLastCandle() {
        for(ds in bbDataSet){
            // Drops the changed candle's point from all three sets so addNewCandle can recompute
            // it from the updated close.
            ds.removeLast()
        }
        addNewCandle()
    }

    @Synchronized
    override fun reset() {
        for(ds in bbDataSet){
            ds.clear()
        }
    }

    @Synchronized
    override fun getDataByIndex(index: Int): Float {
        return inputDataSet.values[index].close
    }

    /**
     * Population deviation, divided by length, over the window ending at index; closes 1, 2, 3
     * with average 2 give sqrt(2/3) ≈ 0.816. An index without a full window, or one past the data,
     * yields 0.
     */
    private fun getStandardDeviation(index: Int, ma: Double): Double{
        if(index < length - 1 || index >= inputDataSet.values.size)return 0.0
        var result = 0.0
        for(i in index - length + 1..index){
            result += (getDataByIndex(i) - ma).pow(2)
        }
        result /= length
        return sqrt(result)
    }

    private fun addBB(candle: CandleEntry, ma: Double, std: Double){
        bbDataSet[0].addEntry(Entry(candle.x, ma.toFloat(), candle.data))
        bbDataSet[1].addEntry(Entry(candle.x, (ma + (std * mult)).toFloat(), candle.data))
        bbDataSet[2].addEntry(Entry(candle.x, (ma - (std * mult)).toFloat(), candle.data))
    }
    private fun updateBB(index: Int, candle: CandleEntry, ma: Double, std: Double){
        bbDataSet[0].values[index] = Entry(candle.x, ma.toFloat(), candle.data)
        bbDataSet[1].values[index] = Entry(candle.x, (ma + (std * mult)).toFloat(), candle.data)
        bbDataSet[2].values[index] = Entry(candle.x, (ma - (std * mult)).toFloat(), candle.data)
    }
}
