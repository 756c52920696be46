/*
 * Builds a pager with one HomeTabFragment per HomeTab, each told whether it shows futures through
 * the argument that getInstance sets. Visibility changes go only to the child pages that are
 * resumed.
 */
package mob.exchange.tech.conn.ui.fragments.home.view

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.navigation.listeners.VisibilityListener
import mob.exchange.tech.conn.ui.fragments.home.view.tabs.HomeTab
import mob.exchange.tech.conn.ui.fragments.home.view.tabs.HomeTabFragment

/**
 * One market (spot or futures) of the home screen: a tab per home list, the volume list first
 * shown.
 */
class HomeFragment : Fragment(R.layout.fragment_home), VisibilityListener {

    /**
     * Read lazily on the first page creation. requireArguments throws if the fragment was made
     * without arguments, so create it through getInstance.
     */
    private val isFutures by lazy { requireArguments().getBoolean(IS_FUTURES) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val pager = view.findViewById<ViewPager>(R.id.vp_home)
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen is resumed, so the
        // isResumed check in onVisibilityChanged reaches that page alone.
        pager.adapter = object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = HomeTab.values().size
            // FragmentPagerAdapter calls getItem only when childFragmentManager holds no fragment
            // for the position. Otherwise the existing page is reused, along with the flag it was
            // created with.
            override fun getItem(position: Int) = HomeTabFragment.getInstance(HomeTab.values()[position], isFutures)
            override fun getPageTitle(position: Int) = getString(HomeTab.values()[position].title)
        }
        // Set after the adapter, so the pages exist. VOL_24H has ordinal 1, so the second tab
        // opens first.
        pager.currentItem = HomeTab.VOL_24H.ordinal
        view.findViewById<TabLayout>(R.id.tl_home).setupWithViewPager(pager)
    }

    override fun onVisibilityChanged(visible: Boolean) {
        // Children that are not VisibilityListener are skipped.
        childFragmentManager.fragments.forEach { if (it.isResumed) (it as? VisibilityListener)?.onVisibilityChanged(visible) }
    }

    companion object {
        private const val IS_FUTURES = "isFutures"

        /**
         * Arguments survive recreation of the fragment, so isFutures is read back correctly after
         * a restore.
         */
        fun getInstance(isFutures: Boolean) = HomeFragment().apply {
            arguments = Bundle().apply { putBoolean(IS_FUTURES, isFutures) }
        }
    }
}
