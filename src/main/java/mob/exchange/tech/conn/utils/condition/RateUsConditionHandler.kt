/*
 * Decides whether to show the rating request by combining a time limit and a session-count limit,
 * both kept in the preferences.
 */
package mob.exchange.tech.conn.utils.condition

import mob.exchange.tech.conn.data.storage.prefs.PreferencesManager

/**
 * Whether to ask for a rating now: not after the user rated, reported or declined for good; the
 * first time after [CheckTimeLimitExceeded.SHORT_TIME_PERIOD] and
 * [CheckLimitSessionExceeded.SHORT_SESSION] starts, after an "ask later" the long ones.
 */
class RateUsConditionHandler(private val prefs: PreferencesManager) {

    fun check(): Boolean {
        // Once the preferences say not to ask, the answer is false before any limit is read.
        if (!prefs.shouldShowRateUs) return false
        // firstRateUsShow picks the short limits for the first request and the long ones for every
        // later request.
        val first = prefs.firstRateUsShow
        val conditions = CheckTimeLimitExceeded(
            prefs, if (first) CheckTimeLimitExceeded.SHORT_TIME_PERIOD else CheckTimeLimitExceeded.LONG_TIME_PERIOD
        )
        conditions + CheckLimitSessionExceeded(
            prefs, if (first) CheckLimitSessionExceeded.SHORT_SESSION else CheckLimitSessionExceeded.LONG_SESSION
        )
        return conditions.check()
    }
}
