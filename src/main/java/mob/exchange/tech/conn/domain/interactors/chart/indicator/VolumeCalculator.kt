/*
 * Draws the volume bars under the candle chart: for each candle entry in dataSet it looks up the
 * matching Candle in candleArray by the entry's x, and adds a bar to volumes coloured by whether
 * the candle fell or rose. calculate() rebuilds every bar, and the incremental calls keep the last
 * bar in step with the last candle. Every method holds this object's lock, so a rebuild and an
 * update from different threads do not interleave.
 */
package mob.exchange.tech.conn.domain.interactors.chart.indicator

import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CandleEntry
import com.github.mikephil.charting.data.DataSet
import mob.exchange.tech.conn.data.network.sockets.dto.response.candle.Candle
import mob.exchange.tech.conn.ui.fragments.charts.charts.ColoredBarDataSet
import mob.exchange.tech.conn.ui.fragments.charts.indicator.adapter.models.IndicatorBottomVolume

open class VolumeCalculator(
    val dataSet: DataSet<CandleEntry>,
    val candleArray: ArrayList<Candle>,
    val volumes: ColoredBarDataSet
) : Calculator<IndicatorBottomVolume> {

    var maShow: Boolean = false
    /**
     * Both colours stay 0 until setColors, so bars built before it get colour 0.
     */
    private var positiveColor: Int = 0
    private var negativeColor: Int = 0

    fun setColors(positive: Int, negative: Int) {
        this.positiveColor = positive
        this.negativeColor = negative
    }

    @Synchronized
    override fun setIndicator(indicator: IndicatorBottomVolume) {
        this.maShow = indicator.maShow
    }

    @Synchronized
    override fun indicatorIsChanged(indicator: IndicatorBottomVolume): Boolean {
        return maShow != indicator.maShow
    }

    /**
     * A candle with open above close gets the negative colour; equal open and close counts as
     * positive. For candles at x 0, 1 and 2 with a candleArray of two items, only two bars are
     * added.
     */
    @Synchronized
    override fun calculate() {
        reset()
        dataSet.values.indices.forEach {
            val firstXValue = dataSet.values[it]
            val color =
                if (dataSet.values[it].open > dataSet.values[it].close) negativeColor else positiveColor
            val push = getDataByIndex(it)
            // Indices without volume are skipped, so volumes can hold fewer bars than dataSet has
            // candles.
            if (push != -1.0f) {
                volumes.addEntry(
                    BarEntry(
                        firstXValue.x,
                        push,
                        color
                    )
                )
            }
        }
        // Only a full rebuild notifies the data set; addNewCandle and updateLastCandle leave that
        // to the caller.
        volumes.notifyDataSetChanged()
    }

    @Synchronized
    override fun addNewCandle() {
        // An empty dataSet adds nothing.
        val lastValue = dataSet.values.lastOrNull() ?: return
        val color = if (lastValue.open > lastValue.close) negativeColor else positiveColor
        getDataByIndex(dataSet.values.lastIndex).let { push ->
            if (push != -1.0f) {
                volumes.addEntry(BarEntry(lastValue.x, push, color))
            }
        }
    }

    /**
     * When the last bar's x differs from the last candle's, as when that candle had no volume,
     * nothing is removed and only addNewCandle runs.
     */
    @Synchronized
    override fun updateLastCandle() {
        // The last candle's bar, if it has one, is replaced with one built from the current last
        // candle.
        if (volumes.values.lastOrNull()?.x == dataSet.values.lastOrNull()?.x) volumes.removeLast()
        addNewCandle()
    }

    @Synchronized
    override fun reset() {
        volumes.clear()
    }


    /**
     * For an entry at x 3.0 the bar height is candleArray[3]'s volumeQuote as a Float.
     */
    @Synchronized
    override fun getDataByIndex(index: Int): Float {
        //x = time
        val timeIndex = dataSet.values[index].x.toInt()
        // The candle's x is used as an index into candleArray. When there is no candle at that
        // index, -1 tells callers to draw no bar.
        return candleArray.getOrNull(timeIndex)?.volumeQuote?.toFloat() ?: -1f
    }
}
