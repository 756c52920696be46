/*
 * Shows one home-screen tab as a list of market symbols and picks a favorites view model or a base
 * view model from the tab passed in its arguments. getInstance stores the tab name and the futures
 * flag in the arguments, and onViewCreated reads them back to set up the view model. It then feeds
 * the view model's symbols and favorites into a MarketSymbolsAdapter. Symbol tracking is started
 * and stopped along with resume, pause and visibility changes. Row taps open a symbol detail
 * screen, or toggle a favorite through the view model.
 */
package mob.exchange.tech.conn.ui.fragments.home.view.tabs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import kotlinx.android.synthetic.main.fragment_home_tab.view.*
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.di.HomeTabViewModelTag
import mob.exchange.tech.conn.domain.models.MarketSymbol
import mob.exchange.tech.conn.domain.models.common.TAG
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.navigation.flow.FlowTag
import mob.exchange.tech.conn.navigation.listeners.VisibilityListener
import mob.exchange.tech.conn.ui.fragments.charts.symboldetail.SymbolDetailFragment
import mob.exchange.tech.conn.ui.fragments.home.viewmodel.HomeTabBaseViewModel
import mob.exchange.tech.conn.ui.fragments.markets.adapter.MarketSymbolsAdapter
import mob.exchange.tech.conn.ui.fragments.markets.adapter.clicklisteners.MarketSymbolsClickListener
import mob.exchange.tech.conn.utils.AnalyticsManager
import mob.exchange.tech.conn.utils.extensions.gone
import mob.exchange.tech.conn.utils.extensions.visible
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.qualifier.named

class HomeTabFragment : Fragment(), VisibilityListener, MarketSymbolsClickListener {

    private lateinit var tabViewModel: HomeTabBaseViewModel
    private val isFutures by lazy { arguments?.getBoolean(IS_FUTURES) }
    private lateinit var symbolsAdapter: MarketSymbolsAdapter
    private lateinit var homeTab: HomeTab

    /**
     * Inflate or create view
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home_tab, container, false)
    }

    /**
     * Created view
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing tab key falls back to VOL_24H, while a stored name that matches no HomeTab
        // makes valueOf throw.
        homeTab = HomeTab.valueOf(arguments?.getString(HOME_TAB_KEY) ?: HomeTab.VOL_24H.name)
        // Only the FAVS tab gets the FAVORITE-qualified Koin view model; every other tab gets the
        // BASE one.
        tabViewModel = if (homeTab == HomeTab.FAVS) {
            getViewModel(named(HomeTabViewModelTag.FAVORITE.name))
        } else {
            getViewModel(named(HomeTabViewModelTag.BASE.name))
        }
        tabViewModel.setTab(homeTab)
        tabViewModel.setFutures(isFutures ?: false)
        // LiveData delivers values only once the view lifecycle has started, so symbolsAdapter,
        // which is assigned further down, exists by the time this callback runs; a null first
        // element of the pair is ignored.
        tabViewModel.symbols.observe(viewLifecycleOwner) {
            it.first?.let { symbols ->
                symbolsAdapter.setSymbols(symbols)
                // The spinner is swapped for the list only while the list is still hidden. FAVS
                // swaps even on an empty list, but other tabs wait for data: a first VOL_24H
                // emission with 0 symbols keeps the spinner, and a later one with 10 shows the
                // list.
                if (requireView().rv_home_tab.visibility == View.GONE) {
                    if (homeTab == HomeTab.FAVS) {
                        requireView().rv_home_tab.visible()
                        requireView().pb_home_tab.gone()
                    } else if (homeTab != HomeTab.FAVS && symbols.isNotEmpty()) {
                        requireView().rv_home_tab.visible()
                        requireView().pb_home_tab.gone()
                    }
                }

                // On every emission for favorites, an empty list shows the find-pair prompt and a
                // non-empty list hides it.
                if (homeTab == HomeTab.FAVS) {
                    if (symbols.isEmpty()) {
                        requireView().layout_find_pair.visible()
                    } else {
                        requireView().layout_find_pair.gone()
                    }
                }
            }
        }
        tabViewModel.favorites.observe(viewLifecycleOwner) {
            it?.let { favs ->
                symbolsAdapter.setFavorites(favs)
            }
        }

        symbolsAdapter = MarketSymbolsAdapter(this)
        requireView().rv_home_tab.run {
            adapter = symbolsAdapter
            setHasFixedSize(true)
            val dividerItemDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
            // The custom divider is set only if the drawable resolves; otherwise the decoration
            // keeps its default.
            ContextCompat.getDrawable(requireContext(), R.drawable.divider)?.run {
                dividerItemDecoration.setDrawable(this)
            }
            addItemDecoration(dividerItemDecoration)
            // Item animations are turned off for every adapter update.
            itemAnimator = null
        }

        requireView().layout_find_pair.run {
            findViewById<LinearLayout>(R.id.btn_to_markets).setOnClickListener {
                // Switches the app's active flow to the markets section.
                Navigation.setActiveFlow(FlowTag.MARKETS)
            }
        }

        // onResume calls this again soon after, so the first display issues two start calls.
        tabViewModel.startSymbolTracking()
    }

    /**
     * Resumed
     */
    override fun onResume() {
        super.onResume()
        tabViewModel.startSymbolTracking()
    }

    /**
     * Paused
     */
    override fun onPause() {
        super.onPause()
        tabViewModel.stopSymbolTracking()
    }

    /**
     * Symbol clicked
     */
    override fun onSymbolClicked(symbol: MarketSymbol) {
        AnalyticsManager.sendEvent(
            AnalyticsManager.Event.MarketsMainItemClicked,
            symbol.id
        )
        val fDetail = SymbolDetailFragment()
        val args = Bundle()
        args.putString(TAG.SYMBOL.tag, symbol.id)
        // The parent is recorded as a fixed string for the detail screen to read.
        args.putString(TAG.PARENT.tag, "HomeTabFragment")
        fDetail.arguments = args
        Navigation.replaceMyself(fDetail)
    }

    /**
     * Favorite clicked
     */
    override fun onFavoriteClicked(symbol: MarketSymbol) {
        tabViewModel.onFavoriteClicked(symbol.id)
    }

    /**
     * On visibility changed
     */
    override fun onVisibilityChanged(visible: Boolean) {
        // Tracking runs only when the listener reports visible and the fragment itself is visible;
        // any other combination stops it.
        if (visible && this.isVisible) tabViewModel.startSymbolTracking()
        else tabViewModel.stopSymbolTracking()
    }

    /**
     * Static
     */
    companion object {

        //  Tags
        private const val HOME_TAB_KEY = "homeTabKey"
        private const val IS_FUTURES = "isFutures"

        /**
         * Get instance
         */
        fun getInstance(homeTab: HomeTab, isFutures: Boolean): HomeTabFragment {
            // These keys are read back in onViewCreated and by the lazy isFutures.
            val args = Bundle()
            args.putString(HOME_TAB_KEY, homeTab.name)
            args.putBoolean(IS_FUTURES, isFutures)
            val fragment = HomeTabFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
