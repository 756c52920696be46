/*
 * Lists the languages the app offers, each with its locale code and a string resource holding its
 * name.
 */
package mob.exchange.tech.conn.utils.language

import android.content.Context
import androidx.annotation.StringRes
import mob.exchange.tech.conn.R

/**
 * The app's languages: [shortName] is the locale's language code.
 */
enum class Language(val shortName: String, @StringRes private val fullName: Int) {
    ENGLISH("en", R.string.language_english),
    RUSSIAN("ru", R.string.language_russian);

    /** The language's name, as its speakers write it. */
    fun getFull(context: Context): String = context.getString(fullName)
}
