/*
 * Checks the home screen's market lists in Robolectric. `page()` always looks up the single
 * resumed HomeTabFragment, so after a tab switch or a return from a pair's detail it reads the
 * page shown now, not one held from before.
 */
package mob.exchange.tech.conn.ui.home

import android.view.View
import com.google.android.material.tabs.TabLayout
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.ui.UiTest
import mob.exchange.tech.conn.ui.fragments.charts.symboldetail.SymbolDetailFragment
import mob.exchange.tech.conn.ui.fragments.home.HomeWrapperFragment
import mob.exchange.tech.conn.ui.fragments.home.view.HomeFragment
import mob.exchange.tech.conn.ui.fragments.home.view.tabs.HomeTab
import mob.exchange.tech.conn.ui.fragments.home.view.tabs.HomeTabFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest : UiTest() {

    private fun page() = resumed<HomeTabFragment>().single().requireView()

    @Test
    fun theHomeListShowsThePairsByVolumeOpensOneOnTapAndComesBackWithTheBar() {
        // The spot page holds four pairs. Rows read as "BASE / QUOTE" text, and the first one is
        // the largest by volume.
        waitFor("the spot pairs") { rows(page(), R.id.rv_home_tab).size == 4 }
        // 24h volumes in BTC of the stand-in's history: BTCUSDT's is the largest.
        assertEquals("BTC / USDT", rows(page(), R.id.rv_home_tab).first())

        rowView(page(), R.id.rv_home_tab, "ETH / BTC").performClick()
        idle()
        // The detail screen is given the pair without spaces or slash, as "ETHBTC".
        assertEquals("ETHBTC", (Navigation.getCurrentFragment() as SymbolDetailFragment).requireArguments().getString("symbol"))

        // Going back must bring the bottom navigation bar back into view, and the list loads its
        // four pairs again.
        activity.onBackPressed()
        idle()
        assertTrue(activity.findViewById<View>(R.id.bottom_navigation).isShown)
        waitFor("the spot pairs again") { rows(page(), R.id.rv_home_tab).size == 4 }
    }

    @Test
    fun aStarredPerpetualIsInTheFuturesFavouritesWhenTheyAreShown() {
        // Selecting a tab and then running `idle()` lets the new page be resumed before `page()`
        // looks it up.
        fun select(root: View, tabs: Int, index: Int) {
            root.findViewById<TabLayout>(tabs).getTabAt(index)!!.select()
            idle()
        }
        select(resumed<HomeWrapperFragment>().single().requireView(), R.id.tabLayoutExchange, 1)
        waitFor("the perpetuals") { rows(page(), R.id.rv_home_tab).isNotEmpty() }
        val pair = rows(page(), R.id.rv_home_tab).first()
        // Stars the first perpetual listed, then switches the home tabs to favourites by the
        // enum's position. That list is expected to hold exactly that pair.
        rowView(page(), R.id.rv_home_tab, pair).findViewById<View>(R.id.btn_add_to_favorite).performClick()

        select(resumed<HomeFragment>().single().requireView(), R.id.tl_home, HomeTab.FAVS.ordinal)
        // At once: a later ticker would reload the page anyway.
        assertEquals(listOf(pair), rows(page(), R.id.rv_home_tab))
    }
}
