/*
 * Supplies a two-page pager of market lists, spot first and futures second, and passes visibility
 * and network changes on to them. Both pages are created in init with the same keyboard, search
 * and target settings and differ only in the futures flag. Titles are kept in a parallel list, so
 * a page and its title share an index. Because the manager resumes only the current page, each
 * change reaches only the page that is shown.
 */
package mob.exchange.tech.conn.ui.fragments.markets

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.network.sockets.datasource.NetworkListener
import mob.exchange.tech.conn.navigation.listeners.VisibilityListener

class MarketsTabsAdapter(
    val context: Context,
    fm: FragmentManager,
    keyboardIsVisible: Boolean = false,
    searchIconIsVisible: Boolean = false,
    searchText: String = "",
    goTo: MarketsRouter.TargetScreen = MarketsRouter.TargetScreen.SymbolDetail
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT), VisibilityListener, NetworkListener {

    /**
     * Pages are built once up front, and getItem returns the same instances; a rebuilt screen's
     * pager shows the pages its manager restored instead, which then take their place. A page's
     * index must match its title's index.
     */
    private val fragments = ArrayList<Fragment>()

    private var titles = ArrayList<String>()

    init {
        recreateTitles()
        fragments.add(
            MarketsFragment.getInstance(
                keyboardIsVisible,
                searchIconIsVisible,
                goTo,
                searchText,
                false
            )
        )
        // Index 1 is the futures page, which lines up with the futures title added second in
        // recreateTitles.
        fragments.add(
            MarketsFragment.getInstance(
                keyboardIsVisible,
                searchIconIsVisible,
                goTo,
                searchText,
                isFutures = true
            )
        )
    }

    /**
     * Each call appends both titles again; getPageTitle only asks for positions below getCount, so
     * positions 0 and 1 read the titles from the first call.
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

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Storing the instance the manager returns keeps the forwarding loops below pointed at the
        // fragments that are actually attached.
        return super.instantiateItem(container, position).also { fragments[position] = it as Fragment }
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

    override fun onVisibilityChanged(visible: Boolean) {
        fragments.forEach {
            // Only resumed pages are told, which under BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT is
            // the page on screen.
            if (it.isResumed) {
                if (it  is VisibilityListener) {
                    it.onVisibilityChanged(visible)
                }
            }
        }
    }

    override fun onNetworkChanged(connected: Boolean) {
        fragments.forEach {
            if (it.isResumed) {
                if (it  is NetworkListener) {
                    it.onNetworkChanged(connected)
                }
            }
        }
    }
}
