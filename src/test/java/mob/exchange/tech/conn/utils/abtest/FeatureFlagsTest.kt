/*
 * Checks that a Remote Config flag turned off hides the pair detail's go-to-trading button, while
 * the buy button is still shown and still leads to trading for that pair. The After step clears
 * the defaults again.
 */
package mob.exchange.tech.conn.utils.abtest

import android.os.Bundle
import android.view.View
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.StandInTest
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.ui.MainActivity
import mob.exchange.tech.conn.ui.fragments.charts.symboldetail.SymbolDetailFragment
import mob.exchange.tech.conn.ui.fragments.trades.TradesFragment
import mob.exchange.tech.conn.utils.abtest.featureflags.Feature
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeatureFlagsTest : StandInTest() {

    @After
    fun resetConfig() {
        // The config is one shared instance, so a default left here would reach later tests.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf())
    }

    @Test
    fun aFlagTurnedOffHidesItsButtonOnThePairDetail() {
        // Set before the activity is built, so the detail screen finds the flag already off.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf(Feature.SYMBOL_DETAIL_GO_TO_TRADING_IS_AVAILABLE.value to false))
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val pair = SymbolDetailFragment().apply { arguments = Bundle().apply { putString("symbol", "BTCUSDT") } }
        // The pair's screen is pushed with its symbol in the arguments.
        Navigation.goForward(pair)

        // view?. keeps the wait going until the fragment has built its view.
        waitFor("the pair's buttons") { pair.view?.findViewById<View>(R.id.btn_buy) != null }
        assertTrue(pair.requireView().findViewById<View>(R.id.btn_buy).isShown)
        assertFalse(pair.requireView().findViewById<View>(R.id.btn_go_to_trading).isShown)

        pair.requireView().findViewById<View>(R.id.btn_buy).performClick()
        // Buy opens the trades screen with the pair's symbol as its argument.
        waitFor("the trading screen of the pair") {
            (Navigation.getCurrentFragment() as? TradesFragment)?.arguments?.getString("symbol") == "BTCUSDT"
        }
    }
}
