/*
 * Shows a tabbed markets screen whose options come from the fragment arguments. getInstance packs
 * those options into a Bundle, and lazy properties read them back on first use. onViewCreated
 * builds a tabs adapter from them and attaches it to the view pager and tab layout. Visibility and
 * network changes are forwarded to the adapter.
 */
package mob.exchange.tech.conn.ui.fragments.markets

import android.os.Bundle
import android.view.View
import kotlinx.android.synthetic.main.fragment_trades.*
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation

class MarketWrapperFragment :
    BaseFragmentNavigation(R.layout.fragment_trades) {

    private val keyboardIsVisible by lazy {
        arguments?.getBoolean(KEYBOARD_EXTRA) ?: false
    }

    /**
     * Falls back to true only when there is no arguments bundle. Instances built by getInstance
     * always store this key, with false by default.
     */
    private val searchIconIsVisible by lazy {
        arguments?.getBoolean(SEARCH_ICON_EXTRA) ?: true
    }

    private val initSearchText by lazy {
        arguments?.getString(SEARCH_TEXT_EXTRA) ?: ""
    }

    private val isFutures by lazy {
        arguments?.getBoolean(IS_FUTURES) ?: false
    }

    private val goTo by lazy {
        arguments?.getParcelable<MarketsRouter.TargetScreen>(TARGET_SCREEN_EXTRA) ?: MarketsRouter.TargetScreen.SymbolDetail
    }

    /**
     * Lazy because it needs requireContext() and childFragmentManager, which are only usable once
     * the fragment is attached. It is first touched in onViewCreated.
     */
    private val adapter by lazy {
        MarketsTabsAdapter(requireContext(), childFragmentManager, keyboardIsVisible, searchIconIsVisible, initSearchText, goTo)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setBottomNavigationVisibility(true)
        adapter.recreateTitles()
        vpExchange.adapter = adapter
        // The futures tab is the second page
        vpExchange.setCurrentItem(if (isFutures) 1 else 0)
        // Runs after the page is selected, so the tab layout takes its tabs from the adapter and
        // highlights the page already chosen.
        tabLayoutExchange.setupWithViewPager(vpExchange)
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        // Base handling runs first, then the adapter is told.
        adapter.onVisibilityChanged(visible)
    }

    override fun onNetworkChanged(connected: Boolean) {
        super.onNetworkChanged(connected)
        adapter.onNetworkChanged(connected)
    }

    companion object {
        private const val IS_FUTURES = "isFutures"
        private const val KEYBOARD_EXTRA = "keyboardIsVisible"
        private const val SEARCH_ICON_EXTRA = "searchIconIsVisible"
        private const val SEARCH_TEXT_EXTRA = "searchText"
        private const val TARGET_SCREEN_EXTRA = "targetScreen"
        /**
         * Stores every option under its own key, so the lazy readers above find each one. Passing
         * isFutures = true opens the screen on the second page.
         */
        fun getInstance(keyboardIsVisible: Boolean = false,
                        searchIconIsVisible: Boolean = false,
                        goTo: MarketsRouter.TargetScreen = MarketsRouter.TargetScreen.SymbolDetail,
                        searchText: String = "",
                        isFutures: Boolean = false) = MarketWrapperFragment().apply {
            this.arguments = Bundle().also {
                it.putBoolean(KEYBOARD_EXTRA, keyboardIsVisible)
                it.putBoolean(IS_FUTURES, isFutures)
                it.putBoolean(SEARCH_ICON_EXTRA, searchIconIsVisible)
                it.putString(SEARCH_TEXT_EXTRA, searchText)
                it.putParcelable(TARGET_SCREEN_EXTRA, goTo)
            }
        }
    }
}
