/*
 * Supplies the two pages of a symbol detail pager, an order book and a trades list built for the
 * given symbol. Their localized titles are padded with three spaces on each side.
 */
package mob.exchange.tech.conn.ui.fragments.charts.symboldetail

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.ui.App
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation
import mob.exchange.tech.conn.ui.fragments.charts.orderbook.DetailOrderbook
import mob.exchange.tech.conn.ui.fragments.charts.time_and_sales.DetailMarketTrades

class MarketsSymbolDetailAdapter(fm: FragmentManager, private val symbol: String) : FragmentPagerAdapter(fm) {

    /**
     * Both pages are created once with the adapter and reused by getItem. Index 0 is the order
     * book, which matches the title picked in getPageTitle.
     */
    val fragments = arrayListOf<BaseFragmentNavigation>(DetailOrderbook.newInstance(symbol), DetailMarketTrades.newInstance(symbol))

    override fun getItem(position: Int) = fragments[position]
    override fun getPageTitle(position: Int): CharSequence = "   ${App.instance.getString(if (position == 0) R.string.order_book else R.string.times_amp_sales)}   "

    override fun getCount() = 2
}
