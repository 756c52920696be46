package mob.exchange.tech.conn.utils

import mob.exchange.tech.conn.ui.App

/**
 * Reports errors that the app handles without showing them: to the log through crash reporting.
 */
object ErrorWrapper {

    fun onError(error: Throwable) = App.firebaseCrashlitics.recordException(error)

    fun onError(error: Throwable, tag: String) = onError(Exception(tag, error))
}
