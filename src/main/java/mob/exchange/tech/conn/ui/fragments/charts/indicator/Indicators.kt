package mob.exchange.tech.conn.ui.fragments.charts.indicator

import mob.exchange.tech.conn.ui.fragments.charts.indicator.adapter.models.IndicatorBottomMACD
import mob.exchange.tech.conn.ui.fragments.charts.indicator.adapter.models.IndicatorBottomRSI
import mob.exchange.tech.conn.ui.fragments.charts.indicator.adapter.models.IndicatorBottomVolume
import mob.exchange.tech.conn.ui.fragments.charts.indicator.adapter.models.IndicatorTopBB
import mob.exchange.tech.conn.ui.fragments.charts.indicator.adapter.models.IndicatorTopMA

/**
 * The chart's indicators, one slot each: drawn over the candles (top) or below them (bottom). All
 * are off until the user turns them on.
 */
class Indicators(
    var topMA: IndicatorTopMA = IndicatorTopMA("MA", length = 7),
    var topEMA: IndicatorTopMA = IndicatorTopMA("EMA", length = 25),
    var topBB: IndicatorTopBB = IndicatorTopBB("BB", length = 20, mult = 2),
    var bottomVolume: IndicatorBottomVolume = IndicatorBottomVolume("VOL"),
    var bottomMACD: IndicatorBottomMACD = IndicatorBottomMACD("MACD"),
    var bottomRSI: IndicatorBottomRSI = IndicatorBottomRSI("RSI")
)
