/*
 * Keeps a copy of the candle series and a single candle data set, shown in two charts stacked
 * three to one in height. Each indicator is a Layer that ties its calculators to the sets they
 * fill. setIndicators switches layers on and off and recomputes them, while updateChart picks the
 * cheapest way to bring the candle set and every visible layer up to date. Both end in refresh,
 * which redraws both charts.
 */
package mob.exchange.tech.conn.ui.views.detail

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.CandleData
import com.github.mikephil.charting.data.CandleDataSet
import com.github.mikephil.charting.data.CandleEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.DataSet
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.network.sockets.dto.response.candle.Candle
import mob.exchange.tech.conn.domain.interactors.chart.indicator.BBCalculator
import mob.exchange.tech.conn.domain.interactors.chart.indicator.Calculator
import mob.exchange.tech.conn.domain.interactors.chart.indicator.EMACalculator
import mob.exchange.tech.conn.domain.interactors.chart.indicator.MACalculator
import mob.exchange.tech.conn.domain.interactors.chart.indicator.VolumeCalculator
import mob.exchange.tech.conn.domain.interactors.chart.indicator.dataprovider.CandleSourceDataProvider
import mob.exchange.tech.conn.ui.fragments.charts.charts.ColoredBarDataSet
import mob.exchange.tech.conn.ui.fragments.charts.indicator.Indicators
import mob.exchange.tech.conn.ui.fragments.charts.indicator.adapter.models.Indicator
import mob.exchange.tech.conn.utils.extensions.color
import mob.exchange.tech.conn.utils.extensions.showToast

/**
 * The candle chart with its indicators: candles, moving averages and Bollinger bands in
 * [priceChart], volume bars in [volumeChart]. A candle's x is its index in the series, which is
 * also where VolumeCalculator looks its volume up.
 */
class CandlesChartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), ChartView {

    val priceChart = CombinedChart(context)
    val volumeChart = BarChart(context)

    /**
     * The same list object is given to VolumeCalculator, so updates clear and refill it in place.
     */
    private val candles = ArrayList<Candle>()
    private val candleSet = CandleDataSet(ArrayList(), "Candles")
    private val maSet = LineDataSet(ArrayList(), "MA")
    // The EMA starts from the simple average of its own length, kept here and not drawn.
    private val emaSeedSet = LineDataSet(ArrayList(), "EMA seed")
    private val emaSet = LineDataSet(ArrayList(), "EMA")
    /**
     * The middle, upper and lower bands, all filled by one BBCalculator.
     */
    private val bbSets = arrayOf(LineDataSet(ArrayList(), "BB"), LineDataSet(ArrayList(), "BB upper"), LineDataSet(ArrayList(), "BB lower"))
    private val volumeSet = ColoredBarDataSet(ArrayList(), "VOL")

    /**
     * Layers run in this order; within the EMA layer, the MA on emaSeedSet runs before
     * EMACalculator, which reads that seed.
     */
    private val layers = listOf(
        Layer(listOf(MACalculator(candleSet, maSet).withSource()), listOf(maSet)) { it.topMA },
        Layer(listOf(MACalculator(candleSet, emaSeedSet).withSource(),
            EMACalculator(candleSet, emaSeedSet, emaSet).apply { setProvider(CandleSourceDataProvider()) }), listOf(emaSet)) { it.topEMA },
        Layer(listOf(BBCalculator(candleSet, bbSets)), bbSets.toList()) { it.topBB },
        Layer(listOf(VolumeCalculator(candleSet, candles, volumeSet)
            .apply { setColors(context.color(R.color.positive), context.color(R.color.negative)) }), listOf(volumeSet)) { it.bottomVolume }
    )

    init {
        orientation = VERTICAL
        // Weights 3 and 1 give the price chart three quarters of the height and the volume chart
        // one quarter.
        addView(priceChart, LayoutParams(LayoutParams.MATCH_PARENT, 0, 3f))
        addView(volumeChart, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        priceChart.data = CombinedData().apply {
            setData(CandleData(candleSet))
            // All line indicators share one LineData, so an indicator is hidden through its
            // visibility rather than removed.
            setData(LineData(maSet, emaSet, *bbSets))
        }
        volumeChart.data = BarData(volumeSet)
    }

    /** Draws the indicators that are on, computed anew when they were off or their settings changed. */
    fun setIndicators(indicators: Indicators) {
        // Each layer reads its own slot of indicators, e.g. topMA for the moving average.
        layers.forEach { it.apply(indicators) }
        refresh()
    }

    /**
     * Follows the candles: a changed last candle or one new candle moves only the last points of
     * the indicators; any other change computes them again.
     */
    override fun updateChart(candles: List<Candle>) {
        // E.g. old [1,2,3] with new [1,2,3] takes the first branch, [1,2,3,4] the second, and
        // [2,3,4] or [1,2] the full rebuild.
        val old = this.candles.map { it.timestamp }
        val new = candles.map { it.timestamp }
        // Replaced before the branches because entry reads candles from this list by index.
        this.candles.clear()
        this.candles.addAll(candles)
        when {
            // An empty old list skips this branch, so a first load goes to the append when exactly
            // one candle arrives and to the full rebuild otherwise.
            old.isNotEmpty() && new == old -> {
                // Assumes the set's last entry is the last candle; it is swapped for the fresh one
                // at the same x.
                candleSet.removeLast()
                candleSet.addEntry(entry(candles.lastIndex))
                // Hidden layers skip the step; setIndicators recomputes them in full when they are
                // turned on.
                layers.forEach { layer -> layer.update { it.updateLastCandle() } }
            }
            new.size == old.size + 1 && new.take(old.size) == old -> {
                candleSet.addEntry(entry(candles.lastIndex))
                layers.forEach { layer -> layer.update { it.addNewCandle() } }
            }
            else -> {
                candleSet.clear()
                candles.indices.forEach { candleSet.addEntry(entry(it)) }
                layers.forEach { layer -> layer.update { it.reset(); it.calculate() } }
            }
        }
        refresh()
    }

    override fun showError(message: String) {
        context.showToast(message)
    }

    private fun entry(index: Int) = candles[index].let {
        CandleEntry(index.toFloat(), it.high.toFloat(), it.low.toFloat(), it.open.toFloat(), it.close.toFloat(), it)
    }

    private fun refresh() {
        priceChart.notifyDataSetChanged()
        priceChart.invalidate()
        volumeChart.notifyDataSetChanged()
        volumeChart.invalidate()
    }

    private fun MACalculator<CandleEntry>.withSource() = apply { setProvider(CandleSourceDataProvider()) }

    /** One indicator: its calculators, run in order, and the data sets they draw; hidden while off. */
    private class Layer<T : Indicator>(
        val calculators: List<Calculator<T>>,
        val sets: List<DataSet<*>>,
        val slot: (Indicators) -> T
    ) {
        init {
            sets.forEach { it.isVisible = false }
        }

        fun apply(indicators: Indicators) {
            val indicator = slot(indicators)
            // The first set's visibility records whether the layer was on before this call, since
            // all its sets share it.
            val wasOn = sets.first().isVisible
            sets.forEach { it.isVisible = indicator.enabled }
            if (!indicator.enabled) {
                // Turning a layer off resets its calculators, so turning it on again always
                // recomputes from scratch.
                calculators.forEach { it.reset() }
            } else if (!wasOn || calculators.any { it.indicatorIsChanged(indicator) }) {
                calculators.forEach { it.setIndicator(indicator) }
                update { it.reset(); it.calculate() }
            }
        }

        fun update(step: (Calculator<T>) -> Unit) {
            // This visibility check is what keeps updateChart from computing hidden indicators.
            if (sets.first().isVisible) calculators.forEach(step)
        }
    }
}
