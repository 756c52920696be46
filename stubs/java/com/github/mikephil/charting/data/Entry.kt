package com.github.mikephil.charting.data

/**
 * Stand-in for MPAndroidChart's entries (com.github.PhilJay:MPAndroidChart, a chart renderer not
 * served from Maven Central): plain values with the members the app's calculators use.
 */
open class Entry(var x: Float = 0f, var y: Float = 0f, var data: Any? = null)

/** A bar: [y] is its height; the app passes the bar's colour as [data]. */
class BarEntry(x: Float, y: Float, data: Any? = null) : Entry(x, y, data)

/** A candle; like MPAndroidChart, its [y] is the middle of the shadow. */
class CandleEntry(
    x: Float,
    var high: Float,
    var low: Float,
    var open: Float,
    var close: Float,
    data: Any? = null
) : Entry(x, (high + low) / 2, data)
