/*
 * Hosts the spot/futures pager for one symbol. It is opened either through getInstance with
 * arguments or bare from the root; a bare one falls back to "BTCUSDT", assumes buying and shows
 * page 0. onViewCreated wires the pager, its tabs and the starting page, and keeps the shared page
 * flag in step with the selection. Visibility changes switch socket subscriptions for both the
 * spot and perp forms of the symbol. Visibility and network changes are also passed on to the
 * adapter's resumed page.
 */
package mob.exchange.tech.conn.ui.fragments.trades

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.network.sockets.datasource.public_.PublicSubscriptionManager
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation
import mob.exchange.tech.conn.ui.fragments.markets.MarketsRouter
import mob.exchange.tech.conn.ui.views.NonSwipeableViewPager
import mob.exchange.tech.conn.utils.Formatter

class TradesFragment : BaseFragmentNavigation(R.layout.fragment_trades) {
    companion object {
        private const val BUY_OPERATION_KEY = "buyOperationKey"
        private const val GO_TO = "goTo"

        /**
         * Shared across all instances. It is set on creation, then from the page shown once the
         * view is built and whenever the selected page changes.
         */
        fun isCurrentTabMargin() = isCurrentTabMargin
        internal var isCurrentTabMargin = false

        /**
         * The default target is chosen in order: a perp symbol gives ExchangeFutures even when
         * isMargin is true; otherwise isMargin picks ExchangeMargin, and anything else gets
         * ExchangeSpot. The shared flag is also set here, before any view exists.
         */
        fun getInstance(
            symbolId: String,
            isBuyOperation: Boolean = true,
            isMargin: Boolean = false,
            goTo: MarketsRouter.TargetScreen = when {
                Formatter.isPerp(symbolId) -> MarketsRouter.TargetScreen.ExchangeFutures
                isMargin -> MarketsRouter.TargetScreen.ExchangeMargin
                else -> MarketsRouter.TargetScreen.ExchangeSpot
            }
        ): TradesFragment {
            val fragment = TradesFragment()
            val args = Bundle()

            args.putString("symbol", symbolId)
            args.putParcelable(GO_TO, goTo)
            args.putBoolean(BUY_OPERATION_KEY, isBuyOperation)

            isCurrentTabMargin = isMargin

            fragment.arguments = args

            return fragment
        }
    }

    /**
     * Built on first use, which needs an attached context. It is then kept for the fragment's life
     * rather than rebuilt for each view.
     */
    private val adapter by lazy { TradesAdapter(requireContext(), childFragmentManager, symbolId, isBuyOperation) }
    private val symbolId: String by lazy {
        arguments?.getString("symbol")
            ?: "BTCUSDT"
    }

    private val isBuyOperation: Boolean by lazy {
        arguments?.getBoolean(BUY_OPERATION_KEY, true)
            ?: true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setBottomNavigationVisibility(true)
        adapter.recreateTitles()
        requireView().findViewById<NonSwipeableViewPager>(R.id.vpExchange).adapter = adapter
        requireView().findViewById<NonSwipeableViewPager>(R.id.vpExchange).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // True only while page 1, the futures page, is selected.
                isCurrentTabMargin = position == 1
            }

        })
        // The tab labels come from the adapter's getPageTitle.
        requireView().findViewById<TabLayout>(R.id.tabLayoutExchange)
            .setupWithViewPager(requireView().findViewById<NonSwipeableViewPager>(R.id.vpExchange))

        // Only ExchangeFutures opens page 1. ExchangeMargin, ExchangeSpot and a missing target all
        // open page 0.
        requireView().findViewById<NonSwipeableViewPager>(R.id.vpExchange).currentItem =
            when (arguments?.getParcelable<MarketsRouter.TargetScreen>(GO_TO)) {
                MarketsRouter.TargetScreen.ExchangeFutures -> 1
                else -> 0
            }
        // A new pager already stands on page 0 and fires no onPageSelected for it, so the flag is
        // set from the page shown.
        isCurrentTabMargin = requireView().findViewById<NonSwipeableViewPager>(R.id.vpExchange).currentItem == 1
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        adapter.onVisibilityChanged(visible)

        if(visible){
            // Makes six subscriptions: orderbook, trades and ticker for the spot form, then the
            // same three for the perp form. Both pages get live data whichever one is shown, and
            // hiding drops the same six.
            PublicSubscriptionManager.subscribeOrderbook(Formatter.removePerp(symbolId))
            PublicSubscriptionManager.subscribeTrades(Formatter.removePerp(symbolId))
            PublicSubscriptionManager.subscribeTicker(Formatter.removePerp(symbolId))
            PublicSubscriptionManager.subscribeOrderbook(Formatter.addPerp(symbolId))
            PublicSubscriptionManager.subscribeTrades(Formatter.addPerp(symbolId))
            PublicSubscriptionManager.subscribeTicker(Formatter.addPerp(symbolId))
        }else{
            PublicSubscriptionManager.unsubscribeOrderbook(Formatter.removePerp(symbolId))
            PublicSubscriptionManager.unsubscribeTrades(Formatter.removePerp(symbolId))
            PublicSubscriptionManager.unsubscribeTicker(Formatter.removePerp(symbolId))
            PublicSubscriptionManager.unsubscribeOrderbook(Formatter.addPerp(symbolId))
            PublicSubscriptionManager.unsubscribeTrades(Formatter.addPerp(symbolId))
            PublicSubscriptionManager.unsubscribeTicker(Formatter.addPerp(symbolId))
        }
    }

    override fun onNetworkChanged(connected: Boolean) {
        super.onNetworkChanged(connected)
        adapter.onNetworkChanged(connected)
    }

}
