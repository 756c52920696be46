/*
 * Models the user's settings of each chart indicator as immutable values. changed returns a copy
 * with a new on/off state or length, and callers store that copy back. Top indicators (moving
 * averages and Bollinger bands) have a length. Bottom ones (volume, MACD and RSI) have none and
 * ignore any length passed to changed.
 */
package mob.exchange.tech.conn.ui.fragments.charts.indicator.adapter.models

import mob.exchange.tech.conn.ui.fragments.charts.indicator.SourceType

/**
 * One chart indicator as the user set it. The title names its slot in Indicators; [length], in
 * candles, is null for the indicators that have none.
 */
abstract class Indicator {
    abstract val title: String
    abstract val isTop: Boolean?
    abstract val enabled: Boolean
    /**
     * Only the top indicators override this; the chart page shows a length field only where it is
     * not null.
     */
    open val length: Int? get() = null

    /** The same indicator turned on or off, or with another length. */
    abstract fun changed(enabled: Boolean = this.enabled, length: Int? = this.length): Indicator
}

/** A moving average (simple or exponential) of [sourceType], shifted right by [offset] candles. */
data class IndicatorTopMA(
    override val title: String,
    override val enabled: Boolean = false,
    override val length: Int,
    val offset: Int = 0,
    val sourceType: SourceType = SourceType.CLOSE
) : Indicator() {
    override val isTop get() = true
    /**
     * A null length keeps the current one, so changed(enabled = true) on an MA of length 7 gives
     * the same MA of length 7, turned on.
     */
    override fun changed(enabled: Boolean, length: Int?) = copy(enabled = enabled, length = length ?: this.length)
}

/** Bollinger bands: the [length]-candle average of closes, ± [mult] standard deviations. */
data class IndicatorTopBB(
    override val title: String,
    override val enabled: Boolean = false,
    override val length: Int,
    val mult: Int
) : Indicator() {
    override val isTop get() = true
    override fun changed(enabled: Boolean, length: Int?) = copy(enabled = enabled, length = length ?: this.length)
}

/** Volume bars; [maShow] would add their moving average. */
data class IndicatorBottomVolume(
    override val title: String,
    override val enabled: Boolean = false,
    val maShow: Boolean = false
) : Indicator() {
    override val isTop get() = false
    /**
     * The length argument is dropped, since volume has none; the same holds for MACD and RSI
     * below.
     */
    override fun changed(enabled: Boolean, length: Int?) = copy(enabled = enabled)
}

data class IndicatorBottomMACD(override val title: String, override val enabled: Boolean = false) : Indicator() {
    override val isTop get() = false
    override fun changed(enabled: Boolean, length: Int?) = copy(enabled = enabled)
}

data class IndicatorBottomRSI(override val title: String, override val enabled: Boolean = false) : Indicator() {
    override val isTop get() = false
    override fun changed(enabled: Boolean, length: Int?) = copy(enabled = enabled)
}
