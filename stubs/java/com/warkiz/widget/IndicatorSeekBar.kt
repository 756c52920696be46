// Stand-in for com.warkiz.widget.IndicatorSeekBar (IndicatorSeekBar 2.x, not served by a registry):
// a working seek bar over a float range [min, max] with tick labels under it and an indicator text
// ("x${PROGRESS}") over it. Only the members the app calls.
package com.warkiz.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import kotlin.math.roundToInt

/** What a move of the bar reports. */
class SeekParams(val seekBar: IndicatorSeekBar, val progress: Int, val fromUser: Boolean)

interface OnSeekChangeListener {
    fun onSeeking(seekParams: SeekParams)
    fun onStartTrackingTouch(seekBar: IndicatorSeekBar)
    fun onStopTrackingTouch(seekBar: IndicatorSeekBar)
}

/**
 * Built as a vertical LinearLayout of an indicator TextView, a platform SeekBar and a row of tick
 * labels, unlike the library's IndicatorSeekBar, a single View that draws all of these itself.
 */
class IndicatorSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val indicator = TextView(context).apply { gravity = Gravity.CENTER }
    private val bar = SeekBar(context)
    private val ticks = LinearLayout(context)
    private var listener: OnSeekChangeListener? = null
    private var indicatorFormat = "\${PROGRESS}"

    var min: Float = 0f
        set(value) {
            field = value
            updateRange()
        }

    var max: Float = 100f
        set(value) {
            field = value
            updateRange()
        }

    init {
        orientation = VERTICAL
        addView(indicator)
        addView(bar)
        addView(ticks)
        bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, value: Int, fromUser: Boolean) {
                showIndicator()
                listener?.onSeeking(SeekParams(this@IndicatorSeekBar, progress, fromUser))
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                listener?.onStartTrackingTouch(this@IndicatorSeekBar)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                listener?.onStopTrackingTouch(this@IndicatorSeekBar)
            }
        })
        updateRange()
    }

    /** The value, rounded to a whole number. */
    val progress: Int get() = (min + bar.progress).roundToInt()

    /** Moves the bar to [progress], kept within [min, max]; listeners hear of it as not from the user. */
    fun setProgress(progress: Float) {
        bar.progress = (progress.coerceIn(min, max) - min).roundToInt()
        showIndicator()
    }

    fun setOnSeekChangeListener(listener: OnSeekChangeListener?) {
        this.listener = listener
    }

    /** The indicator's text; "${PROGRESS}" in it stands for the value. */
    fun setIndicatorTextFormat(format: String) {
        indicatorFormat = format
        showIndicator()
    }

    /** Labels spread evenly under the bar. */
    fun customTickTexts(texts: Array<String>) {
        ticks.removeAllViews()
        texts.forEach { text ->
            ticks.addView(TextView(context).apply { this.text = text; gravity = Gravity.CENTER }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    /** The number of tick labels shown; extra ones are hidden. */
    fun setTickCount(count: Int) {
        for (i in 0 until ticks.childCount) ticks.getChildAt(i).visibility = if (i < count) VISIBLE else GONE
    }

    private fun updateRange() {
        val value = progress.toFloat()
        // The bar moves in whole steps from min, so a range of 1 to 10 gives max 9 and an integer
        // value, unlike the library, which can also give float progress.
        bar.max = (max - min).roundToInt().coerceAtLeast(0)
        setProgress(value)
    }

    private fun showIndicator() {
        indicator.text = indicatorFormat.replace("\${PROGRESS}", progress.toString())
    }
}
