/*
 * A data set is its entry list, a label, a visibility flag and a single colour for every entry.
 */
package com.github.mikephil.charting.data

/**
 * Stand-in for MPAndroidChart's data sets (com.github.PhilJay:MPAndroidChart, a chart renderer not
 * served from Maven Central): a labelled list of entries that a chart draws, with the members the
 * app calls. Nothing is drawn here.
 */
abstract class DataSet<T : Entry>(var values: MutableList<T>, val label: String) {

    var isVisible = true
    var color = 0

    val entryCount: Int
        get() = values.size

    /** The colour of the entry at [index]; one colour for all unless a subclass says otherwise. */
    open fun getColor(index: Int): Int = color

    fun addEntry(entry: T): Boolean = values.add(entry)

    fun removeLast(): Boolean = values.removeLastOrNull() != null

    fun clear() = values.clear()

    /** MPAndroidChart recomputes the set's bounds here; the stand-in keeps none. */
    fun notifyDataSetChanged() {}
}

class LineDataSet(values: MutableList<Entry>, label: String) : DataSet<Entry>(values, label)

open class BarDataSet(values: MutableList<BarEntry>, label: String) : DataSet<BarEntry>(values, label)

class CandleDataSet(values: MutableList<CandleEntry>, label: String) : DataSet<CandleEntry>(values, label)
