/*
 * Stores the chosen language code in a private "language" preferences file and applies it as both
 * the default and the resource locale. Until attach runs, and after detach, reads fall back to
 * English and writes are dropped. updateLocale saves the code and then calls onLanguageChanged; it
 * changes no Context itself.
 */
package mob.exchange.tech.conn.utils.language

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Build

import java.util.Locale

object LanguageHelper {
    private var shared: SharedPreferences? = null

    var onLanguageChanged: (() -> Unit)? = null

    fun attach(context: Context?) {
        shared = context?.getSharedPreferences("language", Context.MODE_PRIVATE)
    }

    fun detach() {
        shared = null
    }

    /**
     * Sets the JVM default locale and the context's resource configuration. The SDK check uses
     * setLocale on API 24 and above and the deprecated field below that.
     */
    fun changeContextLocale(context: Context?) {
        if (context == null) return

        val lan = getCurrentLanguage()
        val locale = Locale(lan)
        Locale.setDefault(locale)

        val config: Configuration = context.resources.configuration

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale)
        } else {
            @Suppress("DEPRECATION")
            config.locale = locale
        }

        context.resources.updateConfiguration(config, context.resources.displayMetrics)
    }

    fun getLanguage(): Language {
        val selectedLanguageName = getCurrentLanguage()

        // A stored code that matches no Language maps to ENGLISH.
        return Language.values().find { it.shortName == selectedLanguageName }
            ?: Language.ENGLISH
    }


    fun updateLocale(language: String) {
        setCurrentLanguage(language)

        onLanguageChanged?.invoke()
    }

    private fun setCurrentLanguage(value: String) {
        // With no preferences attached, the elvis return exits without saving. commit writes
        // synchronously.
        shared.apply {
            (this?.edit()
                ?: return)
                .putString("selectedLanguage", value)
                .commit()
        }
    }

    private fun getCurrentLanguage(): String {
        return shared?.getString("selectedLanguage", Language.ENGLISH.shortName) ?: Language.ENGLISH.shortName
    }
}
