/*
 * Builds a simple moving average line from an input data set. A DataProvider turns each input
 * point into one price. calculate fills maDataSet with the windowed means, and addNewCandle and
 * updateLastCandle extend or redo the end of that line. The settings come from setIndicator, and
 * values are read only through the provider passed to setProvider. Every public method that
 * touches the settings or the output is synchronized on the instance.
 */
package mob.exchange.tech.conn.domain.interactors.chart.indicator

import com.github.mikephil.charting.data.DataSet
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import mob.exchange.tech.conn.domain.interactors.chart.indicator.dataprovider.base.DataProvider
import mob.exchange.tech.conn.ui.fragments.charts.indicator.SourceType
import mob.exchange.tech.conn.ui.fragments.charts.indicator.adapter.models.IndicatorTopMA

class MACalculator<E : Entry>(
    val inputDataSet: DataSet<E>,
    val maDataSet: LineDataSet,
) : Calculator<IndicatorTopMA> {

    private var provider: DataProvider<E>? = null
    protected var length: Int = 0
    protected var offset: Int = 0
    protected var source: SourceType = SourceType.OPEN

    /**
     * The provider gets the indicator's extra data only inside setIndicator, so a provider set
     * after that keeps its own source until setIndicator runs again.
     */
    fun setProvider(dataProvider: DataProvider<E>) {
        this.provider = dataProvider
        dataProvider.setInputData(inputDataSet)
    }

    // данные по индикатору обновлены
    @Synchronized
    override fun setIndicator(indicator: IndicatorTopMA) {
        length = indicator.length
        offset = indicator.offset
        source = indicator.sourceType
        provider?.setAdditionalData(indicator)
    }

    // если обновлены данные по индикаторы
    @Synchronized
    override fun indicatorIsChanged(indicator: IndicatorTopMA): Boolean {
        // True when length, offset or source differs from the values last stored by setIndicator.
        return (length != indicator.length
                || offset != indicator.offset
                || source != indicator.sourceType)
    }

    // подсчет данных
    @Synchronized
    override fun calculate() {
        // A zero or negative length, or a window longer than the data, returns early and leaves
        // maDataSet as it was.
        if (length !in 1..inputDataSet.values.size) return
        reset()
        var sum = 0f
        val priceRange = 0 until length
        priceRange.forEach { index ->
            sum += getDataByIndex(index)
        }
        // добавление первого значения
        val firstXValue = inputDataSet.values[length - 1]
        maDataSet.addEntry(
            Entry(
                firstXValue.x + offset,
                sum / length,
                firstXValue.data
            )
        )
        val range = length until inputDataSet.values.size
        range.forEach { i ->
            val xValue =
                inputDataSet.values[i]
            // This is a sliding window. With length 3 and prices 2, 4, 6, 8, the first mean is
            // 12/3 = 4 at index 2. The sum then becomes 12 - 2 + 8 = 18, giving 6 at index 3.
            sum = sum - getDataByIndex(i - length) + getDataByIndex(i)
            maDataSet.addEntry(
                Entry(
                    xValue.x + offset,
                    sum / length,
                    xValue.data
                )
            )
        }
        maDataSet.notifyDataSetChanged()
    }

    @Synchronized
    override fun addNewCandle() {
        if (length !in 1..inputDataSet.values.size) return
        val xValue = inputDataSet.values.last()
        var sum = 0f
        // Sums the last length input points afresh rather than reusing a running sum.
        inputDataSet.values.size.minus(length).until(inputDataSet.values.size).forEach { index ->
            sum += getDataByIndex(
                index
            )
        }
        maDataSet.addEntry(
            Entry(
                xValue.x + offset,
                sum / length,
                xValue.data
            )
        )
    }

    @Synchronized
    override fun updateLastCandle() {
        if (length !in 1..inputDataSet.values.size) return
        // Drops the last average so that addNewCandle can append one built from the changed last
        // point.
        maDataSet.removeLast()
        addNewCandle()
    }

    @Synchronized
    override fun reset() {
        maDataSet.clear()
    }

    // вычисление данных по индексу
    @Synchronized
    override fun getDataByIndex(index: Int): Float {
        // Without a provider every price reads as 0, so every average comes out as 0.
        return if (provider == null) 0f else provider!!.getDataByIndex(index)
    }
}
