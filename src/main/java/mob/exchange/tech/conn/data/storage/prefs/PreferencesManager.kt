/*
 * Keeps the chart and rate-us settings in the private "preferences" file, apart from Settings'
 * file. Every access to a property reads or writes SharedPreferences, and Gson turns the
 * indicators object into JSON and back.
 */
package mob.exchange.tech.conn.data.storage.prefs

import android.content.Context
import com.google.gson.Gson
import mob.exchange.tech.conn.ui.fragments.charts.indicator.Indicators

/**
 * The app's preferences, kept in SharedPreferences.
 */
class PreferencesManager(context: Context) {

    /**
     * Opened once per instance from the context given to the constructor.
     */
    private val preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE)
    /**
     * Serialises Indicators to JSON, so a change to its fields changes how JSON stored earlier is
     * read back.
     */
    private val gson = Gson()

    /** The chart's indicators; the defaults until they are first saved. */
    var indicators: Indicators
        get() = preferences.getString(INDICATORS, null)?.let { gson.fromJson(it, Indicators::class.java) } ?: Indicators()
        set(value) = preferences.edit().putString(INDICATORS, gson.toJson(value)).apply()

    /** The label of the chart's candle period; empty until one is picked. */
    var period: String
        get() = preferences.getString(PERIOD, "") ?: ""
        set(value) = preferences.edit().putString(PERIOD, value).apply()

    /** True until the rate-us dialog has been shown once. */
    var firstRateUsShow: Boolean
        get() = preferences.getBoolean(FIRST_RATE_US_SHOW, true)
        set(value) = preferences.edit().putBoolean(FIRST_RATE_US_SHOW, value).apply()

    /** False once the user rated, reported or asked never to be asked again. */
    var shouldShowRateUs: Boolean
        get() = preferences.getBoolean(SHOULD_SHOW_RATE_US, true)
        set(value) = preferences.edit().putBoolean(SHOULD_SHOW_RATE_US, value).apply()

    /** When the user last asked to be asked later (epoch ms); 0 while never. */
    var rateUsLastAppearanceTime: Long
        get() = preferences.getLong(RATE_US_LAST_APPEARANCE_TIME, 0L)
        set(value) = preferences.edit().putLong(RATE_US_LAST_APPEARANCE_TIME, value).apply()

    /** The app's starts since then. */
    var sessionCountAfterLastRateUs: Int
        get() = preferences.getInt(SESSION_COUNT_AFTER_LAST_RATE_US, 0)
        set(value) = preferences.edit().putInt(SESSION_COUNT_AFTER_LAST_RATE_US, value).apply()

    /**
     * Keys of the preferences file. A renamed key starts again from its default: true for the
     * rate-us flags, 0 for the counters, empty for the period.
     */
    private companion object {
        const val INDICATORS = "indicators"
        const val PERIOD = "period"
        const val FIRST_RATE_US_SHOW = "firstRateUsShow"
        const val SHOULD_SHOW_RATE_US = "shouldShowRateUs"
        const val RATE_US_LAST_APPEARANCE_TIME = "rateUsLastAppearanceTime"
        const val SESSION_COUNT_AFTER_LAST_RATE_US = "sessionCountAfterLastRateUs"
    }
}
