/*
 * Supplies one price per candle from a candle data set, chosen by the source type: a single field,
 * or the mean of two to four of high, low, close and open. MACalculator passes it the input set
 * through setInputData and the indicator through setAdditionalData. setInputData must come before
 * any getDataByIndex call, because dataSet is lateinit and reading it earlier throws.
 */
package mob.exchange.tech.conn.domain.interactors.chart.indicator.dataprovider

import com.github.mikephil.charting.data.CandleEntry
import com.github.mikephil.charting.data.DataSet
import mob.exchange.tech.conn.domain.interactors.chart.indicator.dataprovider.base.DataProvider
import mob.exchange.tech.conn.ui.fragments.charts.indicator.SourceType
import mob.exchange.tech.conn.ui.fragments.charts.indicator.adapter.models.IndicatorTopMA

class CandleSourceDataProvider : DataProvider<CandleEntry> {

    private lateinit var dataSet: DataSet<CandleEntry>
    var source: SourceType = SourceType.OPEN

    override fun setAdditionalData(data: Any) {
        // Any argument that is not an IndicatorTopMA sets the source back to OPEN.
        this.source = (data as? IndicatorTopMA)?.sourceType ?: SourceType.OPEN
    }

    override fun setInputData(dataSet: DataSet<CandleEntry>) {
        this.dataSet = dataSet
    }

    /**
     * The index is a position in dataSet.values, not an x value. For example, high 10, low 6 and
     * close 8 give 8 for HLC3 and 8 for HL2.
     */
    override fun getDataByIndex(index: Int): Float = when (source) {
        SourceType.HL2 -> {
            val xValue = dataSet.values[index]
            (xValue.high + xValue.low) / 2
        }

        SourceType.HLC3 -> {
            val xValue = dataSet.values[index]
            (xValue.high + xValue.low + xValue.close) / 3
        }

        SourceType.OHLC4 -> {
            val xValue = dataSet.values[index]
            (xValue.open + xValue.high + xValue.low + xValue.close) / 4
        }

        SourceType.OPEN -> {
            val xValue = dataSet.values[index]
            xValue.open
        }

        SourceType.CLOSE -> {
            val xValue = dataSet.values[index]
            xValue.close
        }

        SourceType.LOW -> {
            val xValue = dataSet.values[index]
            xValue.low
        }

        SourceType.HIGH -> {
            val xValue = dataSet.values[index]
            xValue.high
        }
    }
}
