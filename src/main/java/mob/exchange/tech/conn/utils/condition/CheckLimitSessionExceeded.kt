/*
 * Rate-us chain link that passes only once enough sessions have been counted since the last
 * rate-us prompt.
 */
package mob.exchange.tech.conn.utils.condition

import android.util.Log
import mob.exchange.tech.conn.data.storage.prefs.PreferencesManager

class CheckLimitSessionExceeded(
    private val prefs: PreferencesManager,
    private val sessionLimit: Int
) : Condition() {

    override fun check(): Boolean {
        when {
            // With a limit of 5 and 3 sessions counted, the link fails and logs 2 remaining. At 5
            // or more, it defers to the next link.
            prefs.sessionCountAfterLastRateUs < sessionLimit -> {
                Log.i(
                    TAG,
                    "Session condition failed. Sessions left to condition to proceed = ${sessionLimit - prefs.sessionCountAfterLastRateUs}"
                )
                return false
            }
        }

        return checkNext()
    }

    companion object {
        private val TAG: String? = CheckLimitSessionExceeded::class.simpleName
        /**
         * Ready-made limits for the constructor's sessionLimit.
         */
        const val SHORT_SESSION = 5
        const val LONG_SESSION = 15
    }

}
