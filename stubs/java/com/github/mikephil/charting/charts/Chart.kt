/*
 * Chart views for combined and bar data that only keep what is assigned to data.
 */
package com.github.mikephil.charting.charts

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.CombinedData

/**
 * Stand-in for MPAndroidChart's chart views (com.github.PhilJay:MPAndroidChart, a chart renderer
 * not served from Maven Central): a view that holds the data it is given. It draws nothing.
 */
abstract class Chart<T : Any>(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var data: T? = null

    /** MPAndroidChart recomputes its axes from the data here; the stand-in has none. */
    fun notifyDataSetChanged() {}
}

class CombinedChart(context: Context, attrs: AttributeSet? = null) : Chart<CombinedData>(context, attrs)

class BarChart(context: Context, attrs: AttributeSet? = null) : Chart<BarData>(context, attrs)
