/*
 * Hooks a ViewPager and its TabLayout up to HomeTabsAdapter and forwards the base class's
 * visibility and network callbacks to that adapter. Both callbacks call super first, then the
 * adapter.
 */
package mob.exchange.tech.conn.ui.fragments.home

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation

/**
 * The first screen of the home flow: the spot and futures pages of HomeTabsAdapter.
 */
class HomeWrapperFragment : BaseFragmentNavigation(R.layout.fragment_trades) {

    /**
     * The adapter is created on first use and lives as long as the fragment instance, not its
     * view, so a recreated view reuses the same adapter, which is bound to childFragmentManager.
     */
    private val adapter by lazy { HomeTabsAdapter(requireContext(), childFragmentManager) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The bottom bar is shown again every time this view is created.
        setBottomNavigationVisibility(true)
        val pager = view.findViewById<ViewPager>(R.id.vpExchange)
        pager.adapter = adapter
        view.findViewById<TabLayout>(R.id.tabLayoutExchange).setupWithViewPager(pager)
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        adapter.onVisibilityChanged(visible)
    }

    override fun onNetworkChanged(connected: Boolean) {
        super.onNetworkChanged(connected)
        adapter.onNetworkChanged(connected)
    }
}
