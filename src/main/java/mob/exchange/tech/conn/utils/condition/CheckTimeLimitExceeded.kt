/*
 * Rate-us chain link that passes when the prompt has never appeared or when at least timeLimit
 * milliseconds have passed since it last did.
 */
package mob.exchange.tech.conn.utils.condition

import android.util.Log
import mob.exchange.tech.conn.data.storage.prefs.PreferencesManager

class CheckTimeLimitExceeded(
    private val prefs: PreferencesManager,
    private val timeLimit: Long
) : Condition() {
    override fun check(): Boolean {
        val lastRateUsAppearanceTime = prefs.rateUsLastAppearanceTime

        when {
            // A stored time of 0 is treated as never shown and passes straight on.
            lastRateUsAppearanceTime == 0L -> {
                return checkNext()
            }
            // Both operands are epoch milliseconds, so timeLimit must be in milliseconds too.
            System.currentTimeMillis() - lastRateUsAppearanceTime >= timeLimit -> {
                return checkNext()
            }
            else -> {
                Log.i(
                    TAG,
                    "Time condition failed. Time left to condition to proceed = ${timeLimit - (System.currentTimeMillis() - lastRateUsAppearanceTime)}"
                )
                return false
            }
        }
    }

    companion object {
        private val TAG: String? = CheckTimeLimitExceeded::class.simpleName
        /**
         * In milliseconds these equal 48 hours and 120 hours respectively.
         */
        const val SHORT_TIME_PERIOD = 172800000L
        const val LONG_TIME_PERIOD = 432000000L
    }
}
