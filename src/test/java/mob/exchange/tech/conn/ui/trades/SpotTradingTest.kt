/*
 * UI tests of the spot buy form and the exchange screen around it, run under Robolectric against
 * the test server from UiTest. Each test opens the exchange tab and waits for the book to fill the
 * price field. Trading tests log in with 10000 USDT in the spot wallet, type a price and an
 * amount, and then wait for the balance line, the active orders list or time & sales to show the
 * result. Fees are 0.25 % of the total.
 */
package mob.exchange.tech.conn.ui.trades

import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.jakewharton.rxrelay2.PublishRelay
import exchange.stub.Wallets
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.plugins.RxJavaPlugins
import java.math.BigDecimal
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.ui.UiTest
import mob.exchange.tech.conn.ui.fragments.trades.buy_sell.BuySellFragment
import mob.exchange.tech.conn.ui.fragments.trades.exchange.main.ExchangeMainFragment
import mob.exchange.tech.conn.ui.fragments.trades.exchange.time.ExchangeTimeAndSalesFragment
import mob.exchange.tech.conn.ui.fragments.trades.margin.MarginExchangeViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.koin.core.context.KoinContextHandler
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SpotTradingTest : UiTest() {

    /**
     * Looked up on every read; single() fails the test unless exactly one form is resumed.
     */
    private val form get() = resumed<BuySellFragment>().single().requireView()

    private fun field(id: Int) = form.findViewById<EditText>(id)
    private fun text(id: Int) = form.findViewById<TextView>(id).text.toString()

    @Before
    fun openTrading() {
        tap(R.id.navigation_exchange)
        waitFor("the price") { resumed<BuySellFragment>().isNotEmpty() && field(R.id.etPrice).text.isNotEmpty() }
    }

    /** Logs in with an account holding 10000 USDT. */
    private fun logInWithUsdt() {
        server.exchange.credit(email, Wallets.SPOT, "USDT", BigDecimal("10000"))
        logIn()
        // Ordering waits until the form shows the logged-in balance.
        waitFor("the balance") { text(R.id.tvAvailable) == "Available: 10000 USDT" }
    }

    private fun order(price: String, amount: String) {
        field(R.id.etPrice).setText(price)
        field(R.id.etAmount).setText(amount)
        tap(R.id.btnPlaceOrder, form)
    }

    /**
     * The prices of the rows in the active orders list, top row first; an empty list means that no
     * order rests.
     */
    private fun activeOrders() = resumed<ExchangeMainFragment>().single().requireView().findViewById<LinearLayout>(R.id.llActiveOrders)
        .let { list -> (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvOrderPrice).text.toString() } }

    @Test
    fun typingATotalGivesTheAmountAtThatPrice() {
        // A buy is priced at the best bid, 29990; the amount keeps the symbol's 4 decimals.
        assertEquals("29990", field(R.id.etPrice).text.toString())
        field(R.id.etTotal).setText("100")
        idle()
        // 100 / 29990 = 0.0033344, kept to 4 decimals as 0.0033.
        assertEquals("0.0033", field(R.id.etAmount).text.toString())
    }

    @Test
    fun aMarketBuyIsPricedAtTheBestAsk() {
        // Switching to market fills the price field itself.
        tap(R.id.btnMarket, form)
        // It takes the other side of the book: the best ask, 30010.5, so 0.1 BTC totals 3001.05.
        assertEquals("30010.5", field(R.id.etPrice).text.toString())
        field(R.id.etAmount).setText("0.1")
        idle()
        assertEquals("3001.05", field(R.id.etTotal).text.toString())
    }

    @Test
    fun aLimitBuyBelowTheAskRestsAmongActiveOrdersWithItsBalanceReserved() {
        logInWithUsdt()
        order("29000", "0.1")

        // 29000 is below the best ask of 30010.5, so the order does not fill.
        waitFor("the order among the active ones") { activeOrders() == listOf("29000") }
        // 2900 USDT plus the taker fee of 0.25 % stay reserved while the order rests.
        waitFor("the reserved balance") { text(R.id.tvAvailable) == "Available: 7092.75 USDT" }
    }

    @Test
    fun aBuyThatCrossesTheBookFillsMovesTheBalancesAndShowsInTimeAndSales() {
        logInWithUsdt()
        order("30010.5", "0.1")

        // 3001.05 USDT for 0.1 BTC at the best ask, and 7.502625 USDT of fee.
        waitFor("the balance after the fill") { text(R.id.tvAvailable) == "Available: 6991.447375 USDT" }
        // The bought BTC reached the spot wallet at the server.
        assertEquals(BigDecimal("0.1"), server.exchange.balances(email, Wallets.SPOT)["BTC"]?.available)
        // Time & sales sits beside the main exchange fragment under the same parent fragment.
        val trades = resumed<ExchangeMainFragment>().single().parentFragment!!.childFragmentManager.fragments
            .filterIsInstance<ExchangeTimeAndSalesFragment>().single().requireView().findViewById<LinearLayout>(R.id.llTrades)
        waitFor("the trade in time & sales") {
            // The newest trade is the first row.
            trades.childCount > 0 && trades.getChildAt(0).findViewById<TextView>(R.id.tvTradePrice).text == "30010.5"
        }
        // The order filled at once, so none rests.
        assertEquals(listOf<String>(), activeOrders())
    }

    @Test
    fun anOrderAboveTheBalanceIsRefusedWithItsMessage() {
        logInWithUsdt()
        // The refusal comes back at once, here while the app still sets up its listener.
        RxJavaPlugins.setOnObservableSubscribe { source, observer ->
            if (source !is PublishRelay<*>) observer else object : Observer<Any?> by observer as Observer<Any?> {
                // Every non-relay observer hands on its disposable and then sleeps 300 ms, which
                // stretches the app's subscribing; relays are left as they are.
                override fun onSubscribe(d: Disposable) = observer.onSubscribe(d).also { Thread.sleep(300) }
            }
        }
        // The hook is cleared in finally, so only subscriptions made while placing the order are
        // slowed, even if order throws.
        try { order("29000", "1") } finally { RxJavaPlugins.setOnObservableSubscribe(null) }

        // 29000 × 1 = 29000 USDT is far above the 10000 held.
        waitFor("the refusal") { text(R.id.tvOrderMessage) == "Insufficient funds" }
        assertEquals(listOf<String>(), activeOrders())
    }

    @Test
    fun theMarginPageStaysIdleForAPairWithoutMarginTrading() {
        // Nothing builds it yet: over the exchange interactor as Koin builds it.
        val model = MarginExchangeViewModel(KoinContextHandler.get().get())
        model.setSymbolId("BTCUSDT")
        model.start()
        // idle() lets the work of start() finish before the values are read.
        idle()
        assertEquals(false, model.getTradingAvailable().value)
        assertEquals("BTC/USDT", model.getSymbol())
        // Favorite and price stay null for such a pair; only the availability flag and the symbol
        // are filled.
        assertNull(model.getFavorite().value)
        assertNull(model.getPrice().value)
    }
}
