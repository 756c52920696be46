/*
 * Holds the chart indicator set and the candle period as LiveData. Each is loaded lazily from
 * PreferencesManager on first access, and changes are written back to it. updateIndicator edits
 * the current Indicators object in place, persists it, then re-sets it so observers are notified.
 * updatePeriod maps a label to a Period, publishes it and stores its label.
 */
package mob.exchange.tech.conn.ui.fragments.charts.symboldetail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import mob.exchange.tech.conn.data.storage.prefs.PreferencesManager
import mob.exchange.tech.conn.ui.fragments.charts.indicator.Indicators
import mob.exchange.tech.conn.ui.fragments.charts.indicator.adapter.models.Indicator
import mob.exchange.tech.conn.ui.fragments.charts.indicator.adapter.models.IndicatorBottomMACD
import mob.exchange.tech.conn.ui.fragments.charts.indicator.adapter.models.IndicatorBottomRSI
import mob.exchange.tech.conn.ui.fragments.charts.indicator.adapter.models.IndicatorBottomVolume
import mob.exchange.tech.conn.ui.fragments.charts.indicator.adapter.models.IndicatorTopBB
import mob.exchange.tech.conn.ui.fragments.charts.indicator.adapter.models.IndicatorTopMA

class SymbolDetailViewModel(private val prefs: PreferencesManager) : ViewModel() {

    private val indicators by lazy {
        MutableLiveData(prefs.indicators)
    }

    fun getIndicatorsLive(): LiveData<Indicators> = indicators
    /**
     * Only publishes the new set; unlike updateIndicator, it does not write to prefs.
     */
    fun setIndicators(indicators: Indicators) {
        this.indicators.value = indicators
    }

    fun updateIndicator(indicator: Indicator) {
        // A null isTop is treated as bottom. The title picks the slot, and when both top MA slots
        // share a title the first branch wins. A title matching no slot changes nothing, though
        // the set is still persisted and re-emitted. A type that does not fit its slot makes the
        // cast throw.
        if (indicator.isTop == true) {
            indicators.value?.apply {
                when (indicator.title) {
                    topMA.title -> topMA = indicator as IndicatorTopMA
                    topEMA.title -> topEMA = indicator as IndicatorTopMA
                    topBB.title -> topBB = indicator as IndicatorTopBB
                }
            }
        } else {
            indicators.value?.apply {
                when (indicator.title) {
                    bottomVolume.title -> bottomVolume = indicator as IndicatorBottomVolume
                    bottomMACD.title -> bottomMACD = indicator as IndicatorBottomMACD
                    bottomRSI.title -> bottomRSI = indicator as IndicatorBottomRSI
                }
            }
        }
        indicators.value?.let { prefs.indicators = it }
        // Editing in place alone notifies no observer, so the same object is assigned again.
        // setValue must run on the main thread.
        indicators.value = indicators.value
    }

    val period by lazy {
        // A stored label that matches no Period falls back to ONE_DAY.
        MutableLiveData(Period.values().firstOrNull { it.label == prefs.period } ?: Period.ONE_DAY)
    }

    fun updatePeriod(label: String) {
        // An unknown label publishes ONE_DAY and overwrites the stored period with ONE_DAY's
        // label.
        val periodValue = Period.values().firstOrNull { it.label == label } ?: Period.ONE_DAY
        this.period.value = periodValue
        prefs.period = periodValue.label
    }

}
