/*
 * Checks the markets screen in Robolectric after opening it from the bottom bar. The `markets` and
 * `page` properties are getters, so each use finds the single resumed fragment again. This is what
 * keeps them valid after a tab change or after the activity is rebuilt. The rows are pair labels
 * read from the shown tab's list, and each test waits for the list it expects rather than reading
 * it once.
 */
package mob.exchange.tech.conn.ui.markets

import android.widget.EditText
import com.google.android.material.tabs.TabLayout
import java.math.BigDecimal
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.cache.pub.PublicData
import mob.exchange.tech.conn.data.storage.hawk.Settings
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.ui.MainActivity
import mob.exchange.tech.conn.ui.UiTest
import mob.exchange.tech.conn.ui.fragments.charts.symboldetail.SymbolDetailFragment
import mob.exchange.tech.conn.ui.fragments.markets.MarketsFragment
import mob.exchange.tech.conn.ui.fragments.markets.tab.MarketsTabFragment
import mob.exchange.tech.conn.ui.fragments.trades.exchange.ExchangeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MarketsTest : UiTest() {

    /**
     * Throws unless exactly one MarketsFragment is resumed.
     */
    private val markets get() = resumed<MarketsFragment>().single()
    private val page get() = resumed<MarketsTabFragment>().single().requireView()

    @Before
    fun openMarkets() {
        tap(R.id.navigation_markets)
    }

    private fun rows() = rows(page, R.id.rv_markets_tab)

    /**
     * The message carries the rows last seen, so a timeout shows what the list held instead of the
     * expected list.
     */
    private fun waitForRows(expected: List<String>) = waitFor("rows $expected, have ${rows()}") { rows() == expected }

    /**
     * Tabs are chosen by position: 0 lists favourites, the default page lists the BTC pairs, and 3
     * lists the three USDT pairs.
     */
    private fun selectTab(index: Int) {
        markets.requireView().findViewById<TabLayout>(R.id.tl_markets).getTabAt(index)!!.select()
        idle()
    }

    @Test
    fun theSpotListShowsTheBtcPairsAndSearchNarrowsIt() {
        waitFor("the BTC pairs") { rows().toSet() == setOf("BTC / USDT", "ETH / BTC") }

        markets.requireView().findViewById<EditText>(R.id.et_search).setText("eth")
        waitForRows(listOf("ETH / BTC"))
    }

    @Test
    fun aHeaderTapSortsByItAndASecondTapReverses() {
        selectTab(3)
        waitFor("the USDT pairs") { rows().size == 3 }

        // The first tap on the name header sorts the names from Z to A (LTC, ETH, BTC), and the
        // second tap reverses that order.
        tap(R.id.container_name, markets.requireView())
        waitForRows(listOf("LTC / USDT", "ETH / USDT", "BTC / USDT"))
        tap(R.id.container_name, markets.requireView())
        waitForRows(listOf("BTC / USDT", "ETH / USDT", "LTC / USDT"))
    }

    @Test
    fun aStarTapMovesThePairIntoFavoritesAndBack() {
        waitFor("the BTC pairs") { rows().size == 2 }
        // Starring from the BTC page records the pair in Settings at once. The favourites tab then
        // shows it, and unstarring it there empties the list and clears the setting.
        rowView(page, R.id.rv_markets_tab, "ETH / BTC").findViewById<android.view.View>(R.id.btn_add_to_favorite).performClick()
        assertTrue(Settings.isFavorite("ETHBTC"))

        selectTab(0)
        waitForRows(listOf("ETH / BTC"))
        rowView(page, R.id.rv_markets_tab, "ETH / BTC").findViewById<android.view.View>(R.id.btn_add_to_favorite).performClick()
        waitForRows(listOf())
        assertFalse(Settings.isFavorite("ETHBTC"))
    }

    @Test
    fun aRowTapOpensThePairAndBackBringsTheListWithTheBar() {
        waitFor("the BTC pairs") { rows().size == 2 }
        rowView(page, R.id.rv_markets_tab, "ETH / BTC").performClick()
        idle()

        val detail = Navigation.getCurrentFragment() as SymbolDetailFragment
        assertEquals("ETHBTC", detail.requireArguments().getString("symbol"))
        val bar = activity.findViewById<android.view.View>(R.id.bottom_navigation)
        // The detail screen hides the bottom bar, and `isShown` on the same view turns true again
        // after going back.
        assertFalse(bar.isShown)

        activity.onBackPressed()
        idle()
        assertTrue(bar.isShown)
        waitFor("the BTC pairs again") { rows().size == 2 }
    }

    @Test
    fun onceTheActivityIsBuiltAgainLeavingTheMarketsStillReachesTheShownPage() {
        waitFor("the BTC pairs") { rows().size == 2 }
        // As on rotation: the pages are the ones the fragment manager restored.
        activity.recreate()
        idle()
        // `recreate` builds a new MainActivity, so the inherited `activity` is pointed at it
        // before any tap goes through it.
        activity = Navigation.getCurrentFragment()!!.requireActivity() as MainActivity
        // The restored markets view model must still count its view as shown, and leaving for home
        // must clear that.
        assertTrue(markets.viewModel.viewIsVisible)

        tap(R.id.navigation_home)
        assertFalse(markets.viewModel.viewIsVisible)
    }

    @Test
    fun aClosedPairSearchNoLongerFollowsTheTickers() {
        tap(R.id.navigation_exchange)
        waitFor("the spot page") { resumed<ExchangeFragment>().isNotEmpty() }
        tap(R.id.btn_search_exchange, resumed<ExchangeFragment>().single().requireView())
        // The ticker data is taken while the search screen is open, since after going back the
        // fragment is gone but this object can still be watched.
        val tickers = (Navigation.getCurrentFragment() as MarketsFragment).viewModel.getTickers("USDT")!!
        waitFor("the USDT pairs") { !tickers.value.isNullOrEmpty() }
        activity.onBackPressed()
        idle()
        // The value is captured after closing. A buy order then changes the BTCUSDT ticker, and
        // half a second plus `idle()` gives any late update time to arrive; the value must still
        // be that same object.
        val shown = tickers.value

        val before = PublicData.tickerProvider.tickersSnapshot["BTCUSDT"]
        server.exchange.placeOrder("BTCUSDT", "buy", BigDecimal("0.01"), null)
        waitFor("the new ticker") { PublicData.tickerProvider.tickersSnapshot["BTCUSDT"] != before }
        Thread.sleep(500)
        idle()
        assertSame(shown, tickers.value)
    }
}
