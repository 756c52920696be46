package mob.exchange.tech.conn.utils

import mob.exchange.tech.conn.ui.App

/**
 * Where the app's failures go.
 */
object ErrorWrapper {

    /** Records [error] with the crash reporter. */
    fun onError(error: Throwable) = App.firebaseCrashlitics.recordException(error)

    /** Records [error] under [tag], the part of the app it came from. */
    fun onError(error: Throwable, tag: String) = onError(Exception(tag, error))
}
