package mob.exchange.tech.conn.data.storage.hawk

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.ui.App

/**
 * What the app keeps between runs: favourite symbols, and the session of the logged-in account
 * (its access token, the session that renews it, and its API key pair).
 */
object Settings {

    private const val FAVORITES = "favorites"
    private const val PUBLIC_KEY = "publicKey"
    private const val PRIVATE_KEY = "privateKey"
    private const val ACCESS_TOKEN = "accessToken"
    private const val SESSION = "session"

    private val gson = Gson()

    private val preferences: SharedPreferences
        get() = App.instance.getSharedPreferences("settings", Context.MODE_PRIVATE)

    /**
     * Favourite symbol ids, in the order they were added.
     */
    val favorites: List<String>
        @JvmName("favoritesList")
        get() = preferences.getString(FAVORITES, null)
            ?.let { gson.fromJson<List<String>>(it, object : TypeToken<List<String>>() {}.type) }
            ?: listOf()

    fun getFavorites(): List<String> = favorites

    fun isFavorite(symbolId: String): Boolean = symbolId in favorites

    fun addToFavorites(symbolId: String) {
        if (!isFavorite(symbolId)) saveFavorites(favorites + symbolId)
    }

    fun removeFromFavorites(symbolId: String) = saveFavorites(favorites - symbolId)

    /**
     * Stores the list and hands the new favourite lists to RXCache, whose observers redraw stars
     * and the Favorites tabs.
     */
    private fun saveFavorites(list: List<String>) {
        preferences.edit().putString(FAVORITES, gson.toJson(list)).apply()
        RXCache.favorites.postValue(RXCache.getFavorites())
        RXCache.futuresFavorites.postValue(RXCache.getFavorites(isFutures = true))
    }

    var accessToken: String
        get() = preferences.getString(ACCESS_TOKEN, "") ?: ""
        set(value) = preferences.edit().putString(ACCESS_TOKEN, value).apply()

    var session: String
        get() = preferences.getString(SESSION, "") ?: ""
        set(value) = preferences.edit().putString(SESSION, value).apply()

    fun publicKey(): String = preferences.getString(PUBLIC_KEY, "") ?: ""

    fun privateKey(): String = preferences.getString(PRIVATE_KEY, "") ?: ""

    fun saveKeys(publicKey: String, privateKey: String) =
        preferences.edit().putString(PUBLIC_KEY, publicKey).putString(PRIVATE_KEY, privateKey).apply()
}
