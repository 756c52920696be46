/*
 * Declares the source of per-entry values an indicator calculator reads: its input data set first,
 * then a value for each entry index.
 */
package mob.exchange.tech.conn.domain.interactors.chart.indicator.dataprovider.base

import com.github.mikephil.charting.data.DataSet
import com.github.mikephil.charting.data.Entry

/**
 * Gives a calculator one value per entry of its input data set; [setAdditionalData] passes the
 * indicator's settings that choose the value.
 */
interface DataProvider<E : Entry> {
    fun setAdditionalData(data: Any)
    fun setInputData(dataSet: DataSet<E>)
    fun getDataByIndex(index: Int): Float
}
