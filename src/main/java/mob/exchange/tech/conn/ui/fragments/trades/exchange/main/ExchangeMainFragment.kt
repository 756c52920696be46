/*
 * Spot trading page for one pair. It points the exchange interactor at the pair, embeds a
 * BuySellFragment with a copy of its own arguments, and lists the pair's active orders from
 * TradingData. The interactor's listener is attached only while the page is visible, tracked by
 * listening, and it supplies the price and change shown in the header; the other callbacks are
 * ignored. Orders are redrawn as a whole on every emission, and each row's cancel button calls the
 * cancel repository directly.
 */
package mob.exchange.tech.conn.ui.fragments.trades.exchange.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.math.BigDecimal
import java.math.RoundingMode
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.cache.trading.TradingData
import mob.exchange.tech.conn.data.network.sockets.dto.response.order.Order
import mob.exchange.tech.conn.data.network.sockets.dto.response.trade.Ticker
import mob.exchange.tech.conn.data.repository.reports.order.ICancelOrderRepository
import mob.exchange.tech.conn.domain.interactors.trading.exchange.IExchangeInteractor
import mob.exchange.tech.conn.domain.models.margin.MarginPair
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation
import mob.exchange.tech.conn.ui.fragments.trades.buy_sell.BuySellFragment
import mob.exchange.tech.conn.utils.ErrorWrapper
import mob.exchange.tech.conn.utils.extensions.color
import mob.exchange.tech.conn.utils.extensions.hideKeyboard
import org.koin.android.ext.android.inject

/**
 * The main page of the spot screen (arguments "currency" and "side"): the live price and change,
 * the buy/sell form and the pair's active orders.
 */
class ExchangeMainFragment : BaseFragmentNavigation(R.layout.fragment_exchange_main), IExchangeInteractor.ExchangeListener {

    private val interactor: IExchangeInteractor by inject()
    private val cancelOrderRepository: ICancelOrderRepository by inject()
    /**
     * Lazy so the arguments are read after attach; BTCUSDT when they lack a currency.
     */
    private val symbolId by lazy { requireArguments().getString("currency", "BTCUSDT") }
    private val disposables = CompositeDisposable()
    /**
     * Whether this fragment is the interactor's listener. It keeps start and stop from running
     * twice in a row.
     */
    private var listening = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        interactor.setSymbol(symbolId)
        // The child form is added only on first creation; commitNow makes it exist before this
        // method returns.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.buySellContainer, BuySellFragment().also { it.arguments = Bundle(requireArguments()) })
                .commitNow()
        }
        // Keeps only this pair's orders; the subscription lives until onDestroyView clears it.
        disposables.add(TradingData.activeSpotOrders
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { orders -> showOrders(orders.filter { it.symbol == symbolId }) })
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        // Visible and not yet listening attaches and starts; hidden while listening detaches and
        // stops. A repeated call with the same visibility does nothing.
        if (visible && !listening) {
            interactor.setListener(this)
            interactor.startListeningSpot()
        } else if (!visible && listening) {
            interactor.setListener(null)
            interactor.stopListening()
        }
        listening = visible
    }

    fun timesAndSalesScroll(isScrolling: Boolean) {
        // Hides the keyboard when the trades list starts scrolling.
        if (isScrolling) hideKeyboard()
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    override fun onPriceChanged(currentPrice: Double, priceChanging: Double) {
        // 0.01 is used when the symbol is unknown. The view may already be gone, so a late
        // callback is dropped.
        val tickSize = interactor.getSymbol()?.tickSize ?: 0.01
        val view = view ?: return
        // Decimals follow the tick size. Tick 0.01 gives scale 2, so 30005.256 shows "30005.26".
        // Tick 10.0 strips to 1E+1, scale -1, which is raised to 0. Going through toString avoids
        // the binary expansion of the double.
        view.findViewById<TextView>(R.id.tvExchangePrice).text =
            BigDecimal(currentPrice.toString()).setScale(BigDecimal(tickSize.toString()).stripTrailingZeros().scale().coerceAtLeast(0), RoundingMode.HALF_UP).toPlainString()
        view.findViewById<TextView>(R.id.tvExchangeChange).apply {
            // The sign is always shown: 1.5 gives "+1.50%" and -0.3 gives "-0.30%"; zero counts as
            // positive for the color.
            text = String.format("%+.2f%%", priceChanging)
            setTextColor(requireContext().color(if (priceChanging >= 0) R.color.positive else R.color.negative))
        }
    }

    /**
     * The spot page uses only the price callback; balances, margin, position and ticks are
     * ignored.
     */
    override fun onTradingBalanceUpdate(balance: Double) = Unit
    override fun onMarginPairUpdate(pair: MarginPair) = Unit
    override fun onDerivativesBalanceUpdate(balance: Double) = Unit
    override fun onPositionOpened(isOpen: Boolean) = Unit
    override fun onTick(ticker: Ticker) = Unit
    override fun onError(error: Throwable) {
        ErrorWrapper.onError(error, "Exchange")
    }

    private fun showOrders(orders: List<Order>) {
        val list = view?.findViewById<LinearLayout>(R.id.llActiveOrders) ?: return
        // Rows are rebuilt from scratch on each emission, so an order missing from the list
        // disappears.
        list.removeAllViews()
        orders.forEach { order ->
            val row = LayoutInflater.from(context).inflate(R.layout.item_active_order, list, false)
            row.findViewById<TextView>(R.id.tvOrderSide).apply {
                setText(if (order.side == Order.Side.BUY) R.string.buy else R.string.sell)
                setTextColor(requireContext().color(if (order.side == Order.Side.BUY) R.color.positive else R.color.negative))
            }
            row.findViewById<TextView>(R.id.tvOrderPrice).text = order.price.orEmpty()
            // Filled quantity out of the order quantity.
            row.findViewById<TextView>(R.id.tvOrderAmount).text =
                getString(R.string.order_filled_of, order.cumQuantity, order.quantity)
            row.findViewById<View>(R.id.btnCancelOrder).setOnClickListener {
                // Success does nothing here; the row stays until TradingData emits a list without
                // the order.
                disposables.add(cancelOrderRepository.cancelOrder(order).subscribe({}, { ErrorWrapper.onError(it, "Cancel") }))
            }
            list.addView(row)
        }
    }
}
