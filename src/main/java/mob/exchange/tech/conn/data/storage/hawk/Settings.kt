/*
 * Keeps settings in the private "settings" SharedPreferences: favourites as a Gson JSON list, the
 * session strings and API key pair, the PIN with its lockout counters, and the touch ID flag.
 * Every read goes to the preferences, and no copy is held here. Writes use apply, which updates
 * the preferences in memory at once and on disk later.
 */
package mob.exchange.tech.conn.data.storage.hawk

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.ui.App

/**
 * What the app keeps between runs: favourite symbols, the session of the logged-in account (its
 * access token, the session that renews it, and its API key pair), and the PIN that guards it.
 */
object Settings {

    /**
     * Preference keys. Renaming one loses the value stored under the old key, and clearSession
     * lists several of them by name.
     */
    private const val FAVORITES = "favorites"
    private const val PUBLIC_KEY = "publicKey"
    private const val PRIVATE_KEY = "privateKey"
    private const val ACCESS_TOKEN = "accessToken"
    private const val SESSION = "session"
    private const val PIN = "pin"
    private const val PIN_ENABLED = "pinEnabled"
    private const val TOUCH_ID = "touchId"
    private const val INCORRECT_PIN_TIME = "incorrectPinTime"
    private const val SECONDS_LEFT = "secondsLeft"
    private const val PIN_TRIES = "pinTries"

    private val gson = Gson()

    /**
     * A getter, so App.instance is touched only when a setting is used, not when this object is
     * initialised.
     */
    private val preferences: SharedPreferences
        get() = App.instance.getSharedPreferences("settings", Context.MODE_PRIVATE)

    /**
     * Favourite symbol ids, in the order they were added.
     */
    val favorites: List<String>
        /**
         * JvmName keeps this getter from clashing on the JVM with getFavorites() below.
         */
        @JvmName("favoritesList")
        get() = preferences.getString(FAVORITES, null)
            ?.let { gson.fromJson<List<String>>(it, object : TypeToken<List<String>>() {}.type) }
            ?: listOf()

    /**
     * Returns the same list for callers that use a function.
     */
    fun getFavorites(): List<String> = favorites

    /**
     * Each check decodes the JSON list again.
     */
    fun isFavorite(symbolId: String): Boolean = symbolId in favorites

    fun addToFavorites(symbolId: String) {
        // A present id is skipped, which keeps the list free of duplicates: adding B to [A, B]
        // leaves it unchanged.
        if (!isFavorite(symbolId)) saveFavorites(favorites + symbolId)
    }

    /**
     * Removes only the first occurrence. An absent id still rewrites the list and notifies
     * RXCache.
     */
    fun removeFromFavorites(symbolId: String) = saveFavorites(favorites - symbolId)

    /**
     * Stores the list and hands the new favourite lists to RXCache, whose observers redraw stars
     * and the Favorites tabs.
     */
    private fun saveFavorites(list: List<String>) {
        preferences.edit().putString(FAVORITES, gson.toJson(list)).apply()
        // postValue, so callers need not be on the main thread. Both the spot and futures lists
        // are posted on every change.
        RXCache.favorites.postValue(RXCache.getFavorites())
        RXCache.futuresFavorites.postValue(RXCache.getFavorites(isFutures = true))
    }

    /**
     * An empty string while nothing is stored.
     */
    var accessToken: String
        get() = preferences.getString(ACCESS_TOKEN, "") ?: ""
        set(value) = preferences.edit().putString(ACCESS_TOKEN, value).apply()

    var session: String
        get() = preferences.getString(SESSION, "") ?: ""
        set(value) = preferences.edit().putString(SESSION, value).apply()

    /**
     * Empty while no key pair is saved. ConnectionModule then sends requests without an
     * Authorization header.
     */
    fun publicKey(): String = preferences.getString(PUBLIC_KEY, "") ?: ""

    fun privateKey(): String = preferences.getString(PRIVATE_KEY, "") ?: ""

    fun saveKeys(publicKey: String, privateKey: String) =
        preferences.edit().putString(PUBLIC_KEY, publicKey).putString(PRIVATE_KEY, privateKey).apply()

    /** Logged in while a session is stored. */
    fun isLoggedIn(): Boolean = session.isNotEmpty()

    /** Drops the logged-in account's session, keys and PIN (the logout). */
    fun clearSession() = preferences.edit().apply {
        // One edit removes the session, the keys and every PIN value. Favourites and the touch ID
        // flag are not in the list, so they survive a logout.
        listOf(ACCESS_TOKEN, SESSION, PUBLIC_KEY, PRIVATE_KEY, PIN, PIN_ENABLED, INCORRECT_PIN_TIME, SECONDS_LEFT, PIN_TRIES).forEach { remove(it) }
    }.apply()

    /** The PIN, or null while none is set or it is turned off. */
    fun getPin(): String? = preferences.getString(PIN, null)?.takeIf { preferences.getBoolean(PIN_ENABLED, true) }

    /** Sets the PIN and turns it on. */
    fun setPin(pin: String) = preferences.edit().putString(PIN, pin).putBoolean(PIN_ENABLED, true).apply()

    /**
     * Compares with the stored PIN directly, so it still matches while setPinEnabled(false) has
     * turned the PIN off.
     */
    fun checkPin(pin: String): Boolean = preferences.getString(PIN, null) == pin

    fun setPinEnabled(enabled: Boolean) = preferences.edit().putBoolean(PIN_ENABLED, enabled).apply()

    /**
     * Off until it is first enabled.
     */
    fun touchIdEnabled(): Boolean = preferences.getBoolean(TOUCH_ID, false)

    fun enableTouchId(enabled: Boolean) = preferences.edit().putBoolean(TOUCH_ID, enabled).apply()

    /** When the last wrong PIN started a lockout (epoch ms), or null. */
    fun getIncorrectPinTime(): Long? = preferences.getLong(INCORRECT_PIN_TIME, 0L).takeIf { it != 0L }

    /**
     * A stored time of 0 reads back as null through getIncorrectPinTime.
     */
    fun saveIncorrectPinTime(time: Long) = preferences.edit().putLong(INCORRECT_PIN_TIME, time).apply()

    /** Ends the lockout: the saved time of the wrong PIN goes. */
    fun resetIncorrectPinTime() = preferences.edit().remove(INCORRECT_PIN_TIME).apply()

    /** The seconds left of the lockout, or null. */
    fun secondsLeft(): Int? = if (preferences.contains(SECONDS_LEFT)) preferences.getInt(SECONDS_LEFT, 0) else null

    /**
     * Unlike the lockout time, a stored 0 reads back as 0. Only resetSecondsLeft makes
     * secondsLeft() return null.
     */
    fun setSecondsLeft(seconds: Int) = preferences.edit().putInt(SECONDS_LEFT, seconds).apply()

    fun resetSecondsLeft() = preferences.edit().remove(SECONDS_LEFT).apply()

    /** The wrong PINs entered in a row. */
    var pinTries: Int
        get() = preferences.getInt(PIN_TRIES, 0)
        set(value) = preferences.edit().putInt(PIN_TRIES, value).apply()
}
