/*
 * Checks MainActivity's navigation wiring under Robolectric. App's instance must be the
 * Application known to Koin, and Navigation must be attached with one NavigationRootFragment per
 * FlowTag and only HOME shown. The tests also cover how bottom bar taps switch the visible flow,
 * how back presses pop, then ask, then finish, and that detaching an older activity leaves
 * Navigation on the newer one. Each test builds a fresh activity in launch, and roots reads the
 * root fragments from that activity's fragment manager.
 */
package mob.exchange.tech.conn.ui

import android.app.Application
import android.os.Looper.getMainLooper
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.StandInTest
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.navigation.NavigationFragment
import mob.exchange.tech.conn.navigation.NavigationRootFragment
import mob.exchange.tech.conn.navigation.flow.FlowTag
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : StandInTest() {

    /**
     * An empty NavigationFragment, pushed only to give the home flow a second screen.
     */
    class Screen : NavigationFragment()

    private lateinit var activity: MainActivity

    @Before
    fun launch() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Only the activity's direct fragments are read, so roots nested in child managers are not
     * counted.
     */
    private fun roots() = activity.supportFragmentManager.fragments.filterIsInstance<NavigationRootFragment>()

    @Test
    fun appStartsKoinAndTheActivityAttachesNavigationWithEveryFlow() {
        assertSame(App.instance, KoinContextHandler.get().get<Application>())
        assertTrue(Navigation.isAttached)
        // Exactly one root is expected per flow, in the order of FlowTag.values().
        assertEquals(FlowTag.values().toList(), roots().map { it.getFlowTag() })
        assertEquals(FlowTag.HOME, Navigation.getActiveFlow())
        assertEquals(listOf(FlowTag.HOME), roots().filter { !it.isHidden }.map { it.getFlowTag() })
    }

    @Test
    fun tappingABarItemMakesItsFlowActive() {
        activity.findViewById<android.view.View>(R.id.navigation_markets).performClick()
        // The looper is idled so the flow switch started by the click has finished before the
        // hidden state is read.
        shadowOf(getMainLooper()).idle()

        assertEquals(FlowTag.MARKETS, Navigation.getActiveFlow())
        assertEquals(listOf(FlowTag.MARKETS), roots().filter { !it.isHidden }.map { it.getFlowTag() })
        assertEquals(R.id.navigation_markets, activity.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottom_navigation).selectedItemId)
    }

    @Test
    fun backOnTheLastScreenAsksThenASecondBackFinishes() {
        // The home flow opens on its own first screen; one more makes two.
        Navigation.goForward(Screen())
        shadowOf(getMainLooper()).idle()

        // The first back pops the pushed screen, going from two fragments to one, and the activity
        // stays.
        activity.onBackPressed()
        assertEquals(1, Navigation.getFragmentCount())
        assertFalse(activity.isFinishing)

        // With one screen left, back shows the exit_message toast instead of finishing.
        activity.onBackPressed()
        assertEquals(activity.getString(R.string.exit_message), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        // A second back right after that finishes the activity and cancels the toast.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled)
    }

    @Test
    fun aLateDetachOfAnOlderActivityKeepsNavigationAttachedToTheNewOne() {
        // The newer activity attaches before the older one's detach arrives, so that detach must
        // not undo the newer attachment.
        val newer = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Navigation.detach(activity)

        assertTrue(Navigation.isAttached)
        // A flow change made afterwards must reach the newer activity's fragments, which shows
        // that Navigation points at it.
        Navigation.setActiveFlow(FlowTag.ACCOUNT)
        shadowOf(getMainLooper()).idle()
        assertEquals(FlowTag.ACCOUNT, newer.supportFragmentManager.fragments
            .filterIsInstance<NavigationRootFragment>().single { !it.isHidden }.getFlowTag())
    }
}
