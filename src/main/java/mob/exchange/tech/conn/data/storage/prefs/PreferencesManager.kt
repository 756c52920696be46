package mob.exchange.tech.conn.data.storage.prefs

import android.content.Context
import com.google.gson.Gson
import mob.exchange.tech.conn.ui.fragments.charts.indicator.Indicators

/**
 * The app's preferences, kept in SharedPreferences.
 */
class PreferencesManager(context: Context) {

    private val preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE)
    private val gson = Gson()

    /** The chart's indicators; the defaults until they are first saved. */
    var indicators: Indicators
        get() = preferences.getString(INDICATORS, null)?.let { gson.fromJson(it, Indicators::class.java) } ?: Indicators()
        set(value) = preferences.edit().putString(INDICATORS, gson.toJson(value)).apply()

    /** The label of the chart's candle period; empty until one is picked. */
    var period: String
        get() = preferences.getString(PERIOD, "") ?: ""
        set(value) = preferences.edit().putString(PERIOD, value).apply()

    private companion object {
        const val INDICATORS = "indicators"
        const val PERIOD = "period"
    }
}
