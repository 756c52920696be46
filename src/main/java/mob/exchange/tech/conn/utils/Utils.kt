/*
 * Formats a percentage change for display, and reads a string resource in a chosen language.
 */
package mob.exchange.tech.conn.utils

import android.content.Context
import android.content.res.Configuration
import androidx.annotation.StringRes
import java.util.Locale

object Utils {

    /**
     * A 24h change in percent with two decimals and its sign: 1.234f gives "+1.23%", -0.5f "-0.50%".
     */
    fun formatChange(change: Float): String = String.format(Locale.US, "%+.2f%%", change)

    /** The string [id] in the language [locale] (such as "en"), whatever the device's language. */
    fun getStringByLocale(context: Context?, @StringRes id: Int, locale: String): String {
        val app = context ?: return ""
        // The device configuration is copied before the locale is set, so the app's own resources
        // keep their language; a null context returns an empty string above.
        val configuration = Configuration(app.resources.configuration).apply { setLocale(Locale(locale)) }
        return app.createConfigurationContext(configuration).getString(id)
    }
}
