/*
 * Sends failures to the crash reporter. For deposit and withdrawal requests it also tells the user
 * with a long toast, using the exchange's own error text from the HTTP error body when that can be
 * read.
 */
package mob.exchange.tech.conn.utils

import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.gson.JsonParser
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.ui.App
import retrofit2.HttpException

/**
 * Where the app's failures go.
 */
object ErrorWrapper {

    /** Records [error] with the crash reporter. */
    fun onError(error: Throwable) = App.firebaseCrashlytics.recordException(error)

    /** Records [error] under [tag], the part of the app it came from. */
    fun onError(error: Throwable, tag: String) = onError(Exception(tag, error))

    /** A failed deposit-address request: the exchange's message, or a general one. */
    fun onDepositError(fragment: Fragment, error: Throwable) {
        onError(error)
        // A failure that is not HTTP, or an HTTP one whose body has no readable message, falls
        // back to the general deposit text.
        show(fragment, (error as? HttpException)?.let(::message) ?: fragment.getString(R.string.deposit_address_failed))
    }

    /**
     * A refused withdrawal: [onKeyLocked] when the API key may not withdraw (403), else the
     * exchange's message.
     */
    fun onWithdrawError(fragment: Fragment, error: HttpException, onKeyLocked: () -> Unit) {
        onError(error)
        if (error.code() == 403) onKeyLocked() else show(fragment, message(error) ?: fragment.getString(R.string.withdraw_failed))
    }

    /** The message of the exchange's error body `{"error":{"code","message"}}`, if it has one. */
    fun message(error: HttpException): String? = runCatching {
        // Any failure here, such as no body, a body that is not JSON or a missing error.message
        // field, is caught by runCatching and gives null.
        JsonParser.parseString(error.response()?.errorBody()?.string()).asJsonObject
            .getAsJsonObject("error").get("message").asString
    }.getOrNull()

    private fun show(fragment: Fragment, text: String) {
        // A fragment that is no longer attached has no context, so nothing is shown in that case.
        fragment.context?.let { Toast.makeText(it, text, Toast.LENGTH_LONG).show() }
    }
}
