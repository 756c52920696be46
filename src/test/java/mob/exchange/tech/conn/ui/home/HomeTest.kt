package mob.exchange.tech.conn.ui.home

import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.ui.UiTest
import mob.exchange.tech.conn.ui.fragments.charts.symboldetail.SymbolDetailFragment
import mob.exchange.tech.conn.ui.fragments.home.view.tabs.HomeTabFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest : UiTest() {

    @Test
    fun theHomeListShowsThePairsByVolumeAndOpensOneOnTap() {
        val page = { resumed<HomeTabFragment>().single().requireView() }
        waitFor("the spot pairs") { rows(page(), R.id.rv_home_tab).size == 4 }
        // 24h volumes in BTC of the stand-in's history: BTCUSDT's is the largest.
        assertEquals("BTC / USDT", rows(page(), R.id.rv_home_tab).first())

        rowView(page(), R.id.rv_home_tab, "ETH / BTC").performClick()
        idle()
        assertEquals("ETHBTC", (Navigation.getCurrentFragment() as SymbolDetailFragment).requireArguments().getString("symbol"))
    }
}
