/*
 * Trading screen for one symbol, with a vertical pager holding a main page and a time-and-sales
 * page. onCreate reads the symbol and side from the arguments before any view exists, because the
 * pager adapter built in onViewCreated needs both. Header buttons go to the chart, to market
 * search or to reports, and a favorite button keeps its icon in step with the cached favorite
 * lists. Visibility, network and scroll events from the host are passed on to the matching child
 * fragments in childFragmentManager.
 */
package mob.exchange.tech.conn.ui.fragments.trades.exchange

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import fr.castorflex.android.verticalviewpager.VerticalViewPager

import io.reactivex.disposables.CompositeDisposable

import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.ui.fragments.reports.ReportsFragment
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.data.network.rest.dto.SymbolResponse
import mob.exchange.tech.conn.data.storage.hawk.Settings
import mob.exchange.tech.conn.domain.models.SymbolDTO
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation
import mob.exchange.tech.conn.ui.fragments.charts.symboldetail.SymbolDetailFragment
import mob.exchange.tech.conn.ui.fragments.markets.MarketsFragment
import mob.exchange.tech.conn.ui.fragments.markets.MarketsRouter
import mob.exchange.tech.conn.ui.fragments.trades.exchange.main.ExchangeMainFragment
import mob.exchange.tech.conn.ui.fragments.trades.exchange.time.ExchangeTimeAndSalesFragment
import mob.exchange.tech.conn.utils.AnalyticsManager
import mob.exchange.tech.conn.utils.extensions.hideKeyboard

class ExchangeFragment : BaseFragmentNavigation() {

    companion object {
        private const val BUY_OPERATION_KEY = "buyOperationKey"

        /**
         * The "symbol" key must match the key read in onCreate, and the boolean sets which side
         * the pager pages open with.
         */
        fun getInstance(symbolId: String, isBuy: Boolean): ExchangeFragment {
            val fragment = ExchangeFragment()
            val bundle = Bundle()
            bundle.putString("symbol", symbolId)
            bundle.putBoolean(BUY_OPERATION_KEY, isBuy)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * This stays false only when the fragment has no arguments at all. With arguments but no side
     * key, onCreate falls back to true.
     */
    private var isBuySide: Boolean = false
    private var currency: String = "BTCUSDT"
    /**
     * This runs at construction with the default pair. onCreate looks the symbol up again once the
     * real currency is known from the arguments.
     */
    private var symbol: SymbolResponse? = RXCache.getSymbol(currency)

    private var compositeDisposable = CompositeDisposable()

    private val errorToast: Toast by lazy {
        Toast.makeText(context, "", Toast.LENGTH_LONG)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The default applies when the key is absent, so a bare Bundle still opens BTCUSDT.
            currency = it.getString("symbol", "BTCUSDT")
            symbol = RXCache.getSymbol(currency)
            isBuySide = it.getBoolean(BUY_OPERATION_KEY, true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_exchange_old, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setBottomNavigationVisibility(true)

        // The lookup is nullable and uses a safe call, so if the layout has no such view, no
        // listener is set and nothing crashes.
        val btnBack: TextView? = view.findViewById(R.id.btn_back_exchange)
        btnBack?.setOnClickListener {
            AnalyticsManager.sendEvent(AnalyticsManager.Event.ExchangeBackToChartClicked)
            // The "parent" argument tells the detail screen it was opened from here. The keyboard
            // is hidden before navigating so it does not stay open over the new screen.
            val fragment = SymbolDetailFragment()
            val bundle = Bundle()
            bundle.putString("symbol", currency)
            bundle.putString("parent", "ExchangeFragment")
            fragment.arguments = bundle
            hideKeyboard()
            Navigation.goForward(fragment)
        }

        view.findViewById<TextView>(R.id.btn_search_exchange)
            .setOnClickListener {
                AnalyticsManager.sendEvent(AnalyticsManager.Event.ExchangeSearchClicked)
                AnalyticsManager.sendEvent(AnalyticsManager.Event.SearchClickedAction, AnalyticsManager.Params.EXCHANGE.value)

                // Unlike the back button, this replaces the current screen instead of stacking on
                // it. The search opens pre-filled with the current pair and targets spot, not
                // futures.
                Navigation.replaceMyself(
                    MarketsFragment.getInstance(
                        goTo = MarketsRouter.TargetScreen.ExchangeSpot,
                        searchText = currency,
                        isFutures = false
                    )
                )
            }
        // When the symbol is not in RXCache, the let yields null and the label is left without
        // text.
        view.findViewById<TextView>(R.id.btn_search_exchange).text = symbol?.let { symbol ->
            "${symbol.baseCurrencyName}/${symbol.quoteCurrencyName}"
        }
        // The pair's orders and trades, on the Active tab.
        view.findViewById<View>(R.id.btnOrders).setOnClickListener { Navigation.goForward(ReportsFragment.getInstance(currency)) }
        initBtnFavorite()
        initViewPager()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        // Events are passed on only while resumed, and only to the main page.
        if (isResumed) {
            childFragmentManager.fragments.forEach {
                if (it is ExchangeMainFragment) it.onVisibilityChanged(visible)
            }
        }
    }

    override fun onNetworkChanged(connected: Boolean) {
        if (isResumed) {
            // Every child that is a BaseFragmentNavigation gets the network state, which covers
            // both pager pages if they extend it.
            childFragmentManager.fragments.forEach { fragment ->
                when (fragment) {
                    is BaseFragmentNavigation -> fragment.onNetworkChanged(connected)
                }
            }
        }
    }

    /**
     * A tap toggles the stored favorite and swaps the icon at once. The observers below redraw the
     * same icon whenever a list changes.
     */
    private fun initBtnFavorite() {
        requireView().findViewById<ImageButton>(R.id.btn_favorite_exchange)
            .setOnClickListener {
                if (Settings.isFavorite(currency)) {
                    Settings.removeFromFavorites(currency)
                    requireView().findViewById<ImageButton>(R.id.btn_favorite_exchange)
                        .setImageResource(R.drawable.ic_favorite_false)
                } else {
                    Settings.addToFavorites(currency)
                    requireView().findViewById<ImageButton>(R.id.btn_favorite_exchange)
                        .setImageResource(R.drawable.ic_favorite_true)
                }
            }

        // Refreshes the favorite icon whenever either favorites list changes
        val favObserver = { _: List<SymbolDTO> ->
            if (Settings.isFavorite(currency)) {
                requireView().findViewById<ImageButton>(R.id.btn_favorite_exchange)
                    .setImageResource(R.drawable.ic_favorite_true)
            } else {
                requireView().findViewById<ImageButton>(R.id.btn_favorite_exchange)
                    .setImageResource(R.drawable.ic_favorite_false)
            }
        }
        // Both the spot and futures lists are observed, since a change to either may change the
        // result. Tying them to viewLifecycleOwner stops the updates when the view is destroyed.
        RXCache.favorites.observe(viewLifecycleOwner) {
            favObserver(it)
        }
        RXCache.futuresFavorites.observe(viewLifecycleOwner) {
            favObserver(it)
        }
    }

    private fun initViewPager() {
        val pageMarginDp = 40
        // The 40 dp margin is turned into pixels for the pager. At density 2.0, for example, it
        // becomes 80 px.
        val pageMarginPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            pageMarginDp.toFloat(), resources.displayMetrics
        ).toInt()
        val pager = requireView().findViewById<VerticalViewPager>(R.id.vp_exchange)

        pager.adapter = ExchangePagerAdapter(childFragmentManager, currency, isBuySide)
        // Negative margin makes neighbouring pages overlap
        pager.pageMargin = -pageMarginPx

        pager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
            ) {
            }

            // The time-and-sales child is found by scanning the child fragments, because the
            // adapter keeps no reference to it. If it is not attached, the safe calls do nothing.
            override fun onPageSelected(position: Int) {
                var timeAndSales: ExchangeTimeAndSalesFragment? = null
                childFragmentManager.fragments.forEach { fragment ->
                    if (fragment is ExchangeTimeAndSalesFragment) timeAndSales = fragment
                }
                if (position == 0) {
                    timeAndSales?.rotateArrowUp()
                } else
                    timeAndSales?.rotateArrowDown()

            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    private fun toastUploadError() {
        errorToast.setText(getString(R.string.cannot_upload))
        errorToast.show()
    }

    override fun onDestroyView() {
        compositeDisposable.dispose()
        super.onDestroyView()
    }

    fun openTimeAndSales() {
        val pager = requireView().findViewById<VerticalViewPager>(R.id.vp_exchange)
        // This toggles between the two pages with a smooth scroll, so calling it again goes back.
        if (pager.currentItem == 0) pager.setCurrentItem(1, true)
        else
            pager.setCurrentItem(0, true)
    }

    /**
     * Passes the scroll state on to the main page only, and only if it is currently attached.
     */
    fun timesAndSalesScroll(isScrolling: Boolean) {
        childFragmentManager.fragments.forEach {
            if (it is ExchangeMainFragment) {
                it.timesAndSalesScroll(isScrolling)
            }
        }
    }


    class ExchangePagerAdapter(
        fm: FragmentManager,
        private val currency: String,
        private val isBuy: Boolean,
    ) :
        FragmentPagerAdapter(fm) {

        /**
         * FragmentPagerAdapter calls this only when no fragment exists yet for the position: 0
         * gives the main page and 1 the time-and-sales page. Both get the same "currency" and
         * "side" arguments.
         */
        override fun getItem(position: Int): Fragment {

            val bundle = Bundle()
            val fragment = if (position == 0) ExchangeMainFragment() else ExchangeTimeAndSalesFragment()
            bundle.putString("currency", currency)
            bundle.putBoolean("side", isBuy)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * This must stay in step with the position check in getItem, since any position other than
         * 0 gives the time-and-sales page.
         */
        override fun getCount(): Int {
            return 2
        }
    }
}
