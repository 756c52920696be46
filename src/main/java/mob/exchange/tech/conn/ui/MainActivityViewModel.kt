/*
 * Bridges MainActivity to storage. The login state goes into RXCache, where every observer shares
 * it. The session counter and the rating check live in the injected preferences and condition
 * handler.
 */
package mob.exchange.tech.conn.ui

import androidx.lifecycle.ViewModel
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.data.storage.hawk.Settings
import mob.exchange.tech.conn.data.storage.prefs.PreferencesManager
import mob.exchange.tech.conn.domain.models.common.single_event.SingleEvent
import mob.exchange.tech.conn.utils.condition.RateUsConditionHandler

/**
 * The main activity's work beyond its views: the login state from the stored session, the sessions
 * counted since the last rating request, and whether it is time to ask again.
 */
class MainActivityViewModel(
    private val prefs: PreferencesManager,
    private val rateUsCondition: RateUsConditionHandler
) : ViewModel() {

    /** Sets the login state from the stored session, as the app starts (main thread). */
    fun restoreLogin() {
        // Wrapped in a SingleEvent; MainActivity and AccountViewModel read the flag through its
        // value.
        RXCache.isLoggedIn.value = SingleEvent(Settings.isLoggedIn())
    }

    /** A new session of the app (not a recreation of the activity). */
    fun onSessionStarted() {
        // Reads, adds one and writes back the stored counter; MainActivity calls this only when
        // there is no saved state.
        prefs.sessionCountAfterLastRateUs++
    }

    fun shouldAskForRating(): Boolean = rateUsCondition.check()
}
