/*
 * Shows market symbols in a tab pager with a search field and a sort control, and passes the
 * filter and sort choices to a spot or futures MarketsViewModel chosen from the arguments.
 * onViewCreated reads the argument bundle and preselects a tab and search text from a cached
 * symbol. It then wires the search, sort and pager views and asks the view model to refresh.
 * Clicking a symbol routes to the target screen given in the arguments, and sort changes, tab
 * selections and clicks are sent to analytics.
 */
package mob.exchange.tech.conn.ui.fragments.markets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import kotlinx.android.synthetic.main.fragment_markets.*
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.di.MarketTabsTag
import mob.exchange.tech.conn.di.MarketsViewModelTag
import mob.exchange.tech.conn.domain.common.markets.FavoriteTab
import mob.exchange.tech.conn.domain.common.markets.MarketTab
import mob.exchange.tech.conn.domain.models.MarketSymbol
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation
import mob.exchange.tech.conn.ui.fragments.markets.MarketsRouter.TargetScreen
import mob.exchange.tech.conn.ui.fragments.markets.sort.Sort
import mob.exchange.tech.conn.ui.fragments.markets.sort.SortDirection
import mob.exchange.tech.conn.ui.fragments.markets.sort.SortEntity
import mob.exchange.tech.conn.ui.fragments.markets.sort.SortView
import mob.exchange.tech.conn.ui.fragments.markets.tab.MarketsTabAdapter
import mob.exchange.tech.conn.utils.AnalyticsManager
import mob.exchange.tech.conn.utils.extensions.hideKeyboard
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.qualifier.named

@Suppress("NestedBlockDepth")
class MarketsFragment : BaseFragmentNavigation(),
    SortView.MarketsSortListener, SymbolClickListener {

    /**
     * These are three injected tab sets; getMarketTabs picks one of them from the futures flag and
     * the target screen.
     */
    private val marketsTabs: List<@JvmSuppressWildcards MarketTab> by inject(
        named(MarketTabsTag.SPOT.tag)
    )
    private val marginMarketTabs: List<@JvmSuppressWildcards MarketTab> by inject(
        named(MarketTabsTag.MARGIN.tag)
    )
    private val futuresMarketsTabs: List<@JvmSuppressWildcards MarketTab> by inject(
        named(MarketTabsTag.FUTURES.tag)
    )

    private lateinit var tabAdapter: MarketsTabAdapter
    private val marketsRouter: MarketsRouter = MarketsRouter()

    /**
     * Each argument is read once, on first access; since getInstance writes every key, these
     * fallbacks matter only when the fragment has no arguments bundle.
     */
    private val keyboardIsVisible by lazy { arguments?.getBoolean(KEYBOARD_EXTRA) ?: false }
    private val searchIconIsVisible by lazy {
        arguments?.getBoolean(SEARCH_ICON_EXTRA) ?: true
    }
    private val isFutures by lazy { arguments?.getBoolean(IS_FUTURES) ?: false }
    private val initSearchText by lazy { arguments?.getString(SEARCH_TEXT_EXTRA) ?: "" }
    private val goTo by lazy {
        arguments?.getParcelable<TargetScreen>(TARGET_SCREEN_EXTRA) ?: TargetScreen.SymbolDetail
    }

    /**
     * This is assigned in onViewCreated; reading it earlier, for example from sortIsChanged or
     * onVisibilityChanged, throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: MarketsViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_markets, container, false)

    @Suppress("LongMethod")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The futures flag selects one of the two named view model definitions, and the
        // margin-only flag taken from the target screen is set before the first updateMarkets call
        // below.
        viewModel = getViewModel(
            qualifier = named(if (isFutures) MarketsViewModelTag.FUTURESVM.name else MarketsViewModelTag.SPOTVM.name)
        )
        viewModel.showOnlyMarginTradingSymbols = goTo.showOnlyMarginTradingSymbols
        setBottomNavigationVisibility(searchIconIsVisible)

        view_search.setSearchIconIsAvailable(searchIconIsVisible)
        view_search.setDoOnExit { }
        if (keyboardIsVisible) {
            view_search.showKeyboard()
        }
        val marketTabs = getMarketTabs()
        val baseAssets = marketTabs.map { it.baseCurrencies }
        // When no tab lists the cached symbol's quote currency, the second tab and an empty search
        // text are used. For example, if the quote currency is USD and tabs 2 and 3 both list USD,
        // tab 3 is chosen and the search field gets the symbol's base currency.
        var indexOfTab = 1
        var mask = ""
        // The last tab holding the cached symbol's quote currency wins
        RXCache.getSymbol(initSearchText).let { symbol ->
            baseAssets.size.let base@{ i ->
                (0 until i).forEach { k ->
                    baseAssets[k].size.let { j ->
                        (0 until j).forEach { m ->
                            baseAssets[k][m].let inner@{
                                if (it == (symbol?.quoteCurrencyName ?: "")) {
                                    mask = symbol?.baseCurrencyName ?: ""
                                    indexOfTab = k
                                    // This return leaves only the innermost lambda, so both loops
                                    // keep scanning, which is why a later match overrides an
                                    // earlier one.
                                    return@inner
                                }
                            }
                        }
                    }
                }
            }
        }
        view_search.setOnTextChangedListener { text ->
            viewModel.filter = text
            viewModel.updateMarkets()
        }
        view_search.text = mask
        // The sort view is subscribed first and then given the view model's current sort, so what
        // it shows matches the stored state.
        viewModel.sort.let { sort ->
            view_sort.subscribeToSortChanged(this)
            view_sort.setSort(sort.entity, sort.direction)
        }
        tabAdapter = MarketsTabAdapter(childFragmentManager, marketTabs)
        vp_markets.adapter = tabAdapter
        // The page listener is added after currentItem is set, so the initial tab is not reported
        // to analytics; only later selections are.
        vp_markets.currentItem = indexOfTab
        vp_markets.addOnPageChangeListener(PageChangeListener())
        tl_markets.setupWithViewPager(vp_markets)
        // This runs after setupWithViewPager, which creates the tabs. indexOf returns -1 when
        // there is no favorites tab, and getTabAt can return null, so in both cases the tabs are
        // left unchanged.
        marketTabs.indexOf(FavoriteTab).let { index ->
            if (index >= 0) {
                val tabView = LayoutInflater.from(context)
                    .inflate(R.layout.layout_favorite_tab_markets, null)
                tl_markets.getTabAt(index)?.customView = tabView
            }
        }

        // This is the initial load, made after the margin-only flag, the sort and the search
        // listener are in place.
        viewModel.updateMarkets()
    }

    override fun sortIsChanged(sortEntity: SortEntity, sortDirection: SortDirection) {
        AnalyticsManager.sendEvent(
            AnalyticsManager.Event.MarketsMainFilterClicked,
            sortEntity,
            sortDirection
        )
        // Analytics gets the raw entity and direction first, then the view model's sort is
        // replaced and the list refreshed.
        viewModel.sort = Sort(sortEntity, sortDirection)
        viewModel.updateMarkets()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        // The view model is told whether the screen is visible, and the keyboard is dismissed
        // whenever the screen is hidden.
        viewModel.viewIsVisible = visible
        if (!visible) {
            hideKeyboard()
        }
    }

    override fun onSymbolClicked(symbol: MarketSymbol) {
        AnalyticsManager.sendEvent(AnalyticsManager.Event.MarketsMainItemClicked, symbol.id)
        // The clicked symbol is wrapped in a one-element list and routed to the target screen read
        // from the arguments.
        marketsRouter.goTo(
            goTo,
            arrayListOf(symbol)
        )
    }

    /**
     * Without arguments the spot tabs are used. The futures flag is checked before the
     * ExchangeMargin target, so a futures fragment never gets the margin tabs.
     */
    private fun getMarketTabs() = arguments?.getBoolean(IS_FUTURES)?.let {
        when {
            it -> futuresMarketsTabs
            goTo == TargetScreen.ExchangeMargin -> marginMarketTabs
            else -> marketsTabs
        }
    } ?: marketsTabs

    inner class PageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {}
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        /**
         * Reports the title of the newly selected page.
         */
        override fun onPageSelected(position: Int) {
            AnalyticsManager.sendEvent(
                AnalyticsManager.Event.MarketsMainTab,
                tabAdapter.getPageTitle(position)
            )
        }
    }

    companion object {
        const val IS_FUTURES = "isFutures"
        private const val KEYBOARD_EXTRA = "keyboardIsVisible"
        private const val SEARCH_ICON_EXTRA = "searchIconIsVisible"
        private const val SEARCH_TEXT_EXTRA = "searchText"
        private const val TARGET_SCREEN_EXTRA = "targetScreen"

        /**
         * Every option is written to the bundle. Here searchIconIsVisible defaults to false, while
         * the lazy reader falls back to true only when there is no bundle.
         */
        fun getInstance(
            keyboardIsVisible: Boolean = false,
            searchIconIsVisible: Boolean = false,
            goTo: TargetScreen = TargetScreen.SymbolDetail,
            searchText: String = "",
            isFutures: Boolean
        ): MarketsFragment {
            val fragment = MarketsFragment()
            val bundle = Bundle()
            bundle.putBoolean(KEYBOARD_EXTRA, keyboardIsVisible)
            bundle.putBoolean(IS_FUTURES, isFutures)
            bundle.putBoolean(SEARCH_ICON_EXTRA, searchIconIsVisible)
            bundle.putString(SEARCH_TEXT_EXTRA, searchText)
            bundle.putParcelable(TARGET_SCREEN_EXTRA, goTo)
            fragment.arguments = bundle
            return fragment
        }
    }
}
