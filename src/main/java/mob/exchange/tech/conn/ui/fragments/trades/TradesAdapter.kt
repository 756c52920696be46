/*
 * Backs the two-page trade pager. Page 0 is the spot screen for the symbol without its perp form,
 * and page 1 is the futures screen for its perp form. The page list is built once in init, and
 * each slot is then replaced by the fragment the pager really attaches. Visibility and network
 * events from the host go only to pages that are resumed.
 */
package mob.exchange.tech.conn.ui.fragments.trades

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.network.sockets.datasource.NetworkListener
import mob.exchange.tech.conn.navigation.listeners.VisibilityListener
import mob.exchange.tech.conn.ui.fragments.trades.exchange.ExchangeFragment
import mob.exchange.tech.conn.ui.fragments.trades.futures.FuturesExchangeFragment
import mob.exchange.tech.conn.utils.Formatter

class TradesAdapter(
        val context: Context,
        fm: FragmentManager,
        symbolId: String,
        isBuyOperation: Boolean
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT), VisibilityListener, NetworkListener {

    /**
     * Position order is fixed by init, with 0 for spot and 1 for futures. getCount reads this
     * size, so the pager has two pages.
     */
    private val fragments = arrayListOf<Fragment>()
    private var titles = arrayListOf<String>()

    init {
        recreateTitles()

        fragments.add(ExchangeFragment.getInstance(Formatter.removePerp(symbolId), isBuyOperation))
        fragments.add(FuturesExchangeFragment.newInstance(Formatter.addPerp(symbolId)))
    }

    /**
     * Appends instead of replacing, so each call grows the list. getPageTitle reads by position,
     * so positions 0 and 1 keep the spot and futures titles from the first call.
     */
    fun recreateTitles() {
        titles.add(context.getString(R.string.spot))
        titles.add(context.getString(R.string.futures))
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }

    /**
     * A recreated screen's pager shows the pages its FragmentManager restored, not the ones built
     * above, so the list keeps the pages actually shown.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return super.instantiateItem(container, position).also { fragments[position] = it as Fragment }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the shown page is resumed, so in
        // practice only that page hears the change. Pages that do not implement the listener are
        // skipped.
        fragments.forEach {
            if (!it.isResumed) {
                return@forEach
            }

            (it as? VisibilityListener)?.onVisibilityChanged(visible)
        }
    }

    override fun onNetworkChanged(connected: Boolean) {
        fragments.forEach {
            if (!it.isResumed) {
                return@forEach
            }

            (it as? NetworkListener)?.onNetworkChanged(connected)
        }
    }
}
