/*
 * Serves two home pages in a tabbed pager, each titled by a string resource, and forwards
 * visibility and network changes to whichever page is resumed. The constructor builds the titles
 * and pages in matching order, so position 0 pairs the first title with the page made with false
 * and position 1 pairs the second with true.
 */
package mob.exchange.tech.conn.ui.fragments.home

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.network.sockets.datasource.NetworkListener
import mob.exchange.tech.conn.navigation.listeners.VisibilityListener
import mob.exchange.tech.conn.ui.fragments.home.view.HomeFragment

class HomeTabsAdapter(
    val context: Context,
    fm: FragmentManager
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT),
    VisibilityListener,
    NetworkListener
{
    // Pages by pager position, later replaced by restored instances in instantiateItem.
    private val fragments = ArrayList<Fragment>()
    private var titles: ArrayList<String> = arrayListOf()

    init {
        recreateTitles()

        fragments.add(HomeFragment.getInstance(false))
        fragments.add(HomeFragment.getInstance(true))
    }

    // Appends without clearing, so each call adds both titles again after the existing ones.
    fun recreateTitles() {
        titles.add(context.getString(R.string.spot))
        titles.add(context.getString(R.string.futures))
    }

    override fun getCount() = fragments.size
    override fun getItem(position: Int) = fragments[position]

    /** A rebuilt screen's pager shows the pages its manager restored, which take the built ones' place. */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return super.instantiateItem(container, position).also { fragments[position] = it as Fragment }
    }

    override fun getPageTitle(position: Int): CharSequence = titles[position]

    // With resume-only-current behavior, usually just the shown page is resumed and notified;
    // pages not implementing the listener are skipped.
    override fun onVisibilityChanged(visible: Boolean) {
        fragments.forEach { f ->
            if (f.isResumed) (f as? VisibilityListener)?.onVisibilityChanged(visible)
        }
    }

    // Same filter as visibility: resumed pages that implement NetworkListener only.
    override fun onNetworkChanged(connected: Boolean) {
        fragments.forEach { f ->
            if (f.isResumed) (f as? NetworkListener)?.onNetworkChanged(connected)
        }
    }
}
