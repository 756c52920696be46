package mob.exchange.tech.conn.ui

import androidx.lifecycle.ViewModel
import mob.exchange.tech.conn.data.storage.prefs.PreferencesManager
import mob.exchange.tech.conn.utils.condition.RateUsConditionHandler

/**
 * The main activity's state that outlives it: the sessions counted since the last rating request,
 * and whether it is time to ask again.
 */
class MainActivityViewModel(
    private val prefs: PreferencesManager,
    private val rateUsCondition: RateUsConditionHandler
) : ViewModel() {

    /** A new session of the app (not a recreation of the activity). */
    fun onSessionStarted() {
        prefs.sessionCountAfterLastRateUs++
    }

    fun shouldAskForRating(): Boolean = rateUsCondition.check()
}
