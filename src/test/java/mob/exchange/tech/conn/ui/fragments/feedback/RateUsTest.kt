/*
 * Checks that the rate-us dialog waits for enough app starts and then for its delay, and that
 * "never ask" is stored in preferences. Each Robolectric activity setup counts as one start, and
 * the main looper is advanced by hand to pass the delay.
 */
package mob.exchange.tech.conn.ui.fragments.feedback

import android.os.Looper.getMainLooper
import android.view.View
import java.time.Duration
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.StandInTest
import mob.exchange.tech.conn.data.storage.prefs.PreferencesManager
import mob.exchange.tech.conn.ui.MainActivity
import mob.exchange.tech.conn.utils.condition.CheckLimitSessionExceeded
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RateUsTest : StandInTest() {

    private fun idle(ms: Long) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun MainActivity.rateUs() = supportFragmentManager.findFragmentByTag(RateUsFragment.TAG) as RateUsFragment?

    @Test
    fun itShowsAfterItsDelayOnceEnoughStartsHavePassedAndKeepsTheAnswer() {
        val prefs = PreferencesManager(RuntimeEnvironment.getApplication())
        // Two below the limit. The first launch raises the count to SHORT_SESSION - 1, which shows
        // nothing, and the second reaches SHORT_SESSION, as the later assertion checks.
        prefs.sessionCountAfterLastRateUs = CheckLimitSessionExceeded.SHORT_SESSION - 2
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle(RateUsFragment.SHOW_DELAY)
        assertNull(first.get().rateUs())
        first.pause().stop().destroy()

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(CheckLimitSessionExceeded.SHORT_SESSION, prefs.sessionCountAfterLastRateUs)
        // The dialog is still absent one second before SHOW_DELAY and present right at it, so the
        // delay counts from the activity setup.
        idle(RateUsFragment.SHOW_DELAY - 1000)
        assertNull(activity.rateUs())
        idle(1000)
        val rateUs = activity.rateUs()
        assertNotNull(rateUs)

        // The close button leads to the step that holds never_ask. Both answers are then false in
        // preferences.
        rateUs!!.requireView().findViewById<View>(R.id.close_rate_step).performClick()
        rateUs.requireView().findViewById<View>(R.id.never_ask).performClick()
        assertFalse(prefs.shouldShowRateUs)
        assertFalse(prefs.firstRateUsShow)
    }
}
