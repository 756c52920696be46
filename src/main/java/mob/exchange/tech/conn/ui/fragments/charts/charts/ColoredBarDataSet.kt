/*
 * Lets each bar of an MPAndroidChart bar set take its colour from its entry's data.
 */
package mob.exchange.tech.conn.ui.fragments.charts.charts

import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry

/**
 * Bars that each carry their own colour as the entry's data.
 */
class ColoredBarDataSet(values: MutableList<BarEntry>, label: String) : BarDataSet(values, label) {

    /**
     * An entry whose data is not an Int, or an index past the entries, falls back to the set's own
     * colours.
     */
    override fun getColor(index: Int): Int = values.getOrNull(index)?.data as? Int ?: super.getColor(index)
}
