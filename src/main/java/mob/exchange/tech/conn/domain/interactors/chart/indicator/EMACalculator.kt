/*
 * Computes an exponential moving average of values read through a DataProvider and appends it to
 * emaDataSet, shifting each point right by offset on the x axis. It is seeded from the first point
 * already in maDataSet, so that set must be filled before calculate runs. After the seed, each
 * point blends the provider value at its candle with the previous EMA point. If no provider is
 * set, every value reads as 0.
 */
package mob.exchange.tech.conn.domain.interactors.chart.indicator

import com.github.mikephil.charting.data.DataSet
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import mob.exchange.tech.conn.domain.interactors.chart.indicator.dataprovider.base.DataProvider
import mob.exchange.tech.conn.ui.fragments.charts.indicator.SourceType
import mob.exchange.tech.conn.ui.fragments.charts.indicator.adapter.models.IndicatorTopMA

class EMACalculator<E: Entry>(
    val inputDataSet: DataSet<E>,
    val maDataSet: LineDataSet,
    val emaDataSet: LineDataSet
) : Calculator<IndicatorTopMA> {

    var length = 0
        private set
    var offset = 0
        private set
    /**
     * Smoothing weight 2 / (length + 1), set by setIndicator; length 9 gives 0.2.
     */
    var multiplier = 0f
    var source = SourceType.OPEN
        private set
    private var provider: DataProvider<E>? = null

    fun setProvider(dataProvider: DataProvider<E>){
        this.provider = dataProvider
        dataProvider?.setInputData(inputDataSet)
    }

    @Synchronized
    override fun setIndicator(indicator: IndicatorTopMA) {
        length = indicator.length
        offset = indicator.offset
        source = indicator.sourceType
        multiplier = 2f / (length + 1)
        provider?.setAdditionalData(indicator)
    }

    @Synchronized
    override fun indicatorIsChanged(indicator: IndicatorTopMA): Boolean {
        return length != indicator.length
                || offset != indicator.offset
                || source != indicator.sourceType
    }

    @Synchronized
    override fun calculate() {
        if(length <= 0 || length > inputDataSet.values.size) return
        reset()
        var beginIndex = length - 1
        // If maDataSet is empty this is null, so no seed point is added and the loop below is
        // skipped.
        var ma = getFirstMA()
        var candle = inputDataSet.values[beginIndex]
        ma?.let {
            val emaPoint = getEMA(beginIndex, it)
            emaDataSet.addEntry(Entry(candle.x + offset, emaPoint, candle.data))
        }
        if(emaDataSet.values.isNotEmpty()) {
            val startIndex = beginIndex + 1
            for (i in startIndex..inputDataSet.values.size - 1) {
                candle = inputDataSet.values[i]
                // The first EMA point belongs to candle length - 1, so the point for candle i - 1
                // sits at i - length; with length 5, candle 7 reads point 2.
                ma = emaDataSet.values[i - length].y
                val emaPoint = getEMA(i, ma)
                emaDataSet.addEntry(Entry(candle.x + offset, emaPoint, candle.data))
            }
        }
        emaDataSet.notifyDataSetChanged()
    }

    @Synchronized
    override fun addNewCandle() {
        if(length <= 0 || length > inputDataSet.values.size) return
        val candle = inputDataSet.values.lastOrNull()
        var ma: Float? = null
        candle?.let {
            // An empty set has no seed yet, so it starts from the first average as calculate does;
            // otherwise it continues from the last EMA point.
            ma = if(emaDataSet.values.size == 0){
                getFirstMA()
            } else emaDataSet.values.lastOrNull()?.y
            ma?.let {
                val emaPoint = getEMA(inputDataSet.values.lastIndex, it)
                emaDataSet.addEntry(Entry(candle.x + offset, emaPoint, candle.data))
            }
        }
    }

    @Synchronized
    override fun updateLastCandle() {
        if(length <= 0 || length > inputDataSet.values.size) return
        // Removes the changing candle's point so that addNewCandle rebuilds it from the previous
        // point and the new value.
        emaDataSet.removeLast()
        addNewCandle()
    }

    @Synchronized
    override fun reset() {
        emaDataSet.clear()
    }

    @Synchronized
    override fun getDataByIndex(index: Int): Float {
        // Without a provider every value is 0f, which pulls each EMA point toward zero.
        return provider?.getDataByIndex(index) ?: 0f
    }

    private fun getFirstMA(): Float? {
        return maDataSet.values.firstOrNull()?.y
    }

    /**
     * Example: price 12, previousEma 10, multiplier 0.2 gives 10 + 2 * 0.2 = 10.4.
     */
    private fun getEMA(dataIndex: Int, previousEma: Float): Float{
        return ((getDataByIndex(dataIndex) - previousEma)
                * multiplier) + previousEma
    }
}
