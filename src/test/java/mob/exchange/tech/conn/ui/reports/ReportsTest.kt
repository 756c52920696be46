/*
 * Checks the reports screen, with its order, trade and position tabs, in Robolectric against the
 * server from UiTest. Tests fund the account's wallets and create orders and trades at the server,
 * then open the reports from the spot or futures page. They read the tabs' lists as "<symbol>
 * <price>" text. `tab<T>()` and `resumed<ReportsFragment>()` look the fragments up again on every
 * call, so reads stay correct after a tab switch or a rebuilt activity.
 */
package mob.exchange.tech.conn.ui.reports

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import exchange.stub.Wallets
import java.math.BigDecimal
import java.util.Calendar
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.ui.MainActivity
import mob.exchange.tech.conn.ui.UiTest
import mob.exchange.tech.conn.ui.fragments.reports.ReportsFragment
import mob.exchange.tech.conn.ui.fragments.reports.tabs.order.active.ActiveOrdersFragment
import mob.exchange.tech.conn.ui.fragments.reports.tabs.order.filled.FilledOrdersFragment
import mob.exchange.tech.conn.ui.fragments.reports.tabs.position.PositionsFragment
import mob.exchange.tech.conn.ui.fragments.reports.tabs.trade.TradesHistoryFragment
import mob.exchange.tech.conn.ui.fragments.trades.TradesFragment
import mob.exchange.tech.conn.ui.fragments.trades.exchange.ExchangeFragment
import mob.exchange.tech.conn.ui.fragments.trades.futures.FuturesExchangeFragment
import mob.exchange.tech.conn.utils.Formatter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowAlertDialog
import mob.exchange.tech.conn.ui.fragments.trades.futures.leverage.LeverageDialog

@RunWith(RobolectricTestRunner::class)
class ReportsTest : UiTest() {

    /**
     * Credits 100000 USDT, 10 BTC and 100 ETH to the chosen wallet, which is spot unless a caller
     * names another.
     */
    private fun fund(wallet: String = Wallets.SPOT) {
        server.exchange.credit(email, wallet, "USDT", BigDecimal("100000"))
        server.exchange.credit(email, wallet, "BTC", BigDecimal("10"))
        server.exchange.credit(email, wallet, "ETH", BigDecimal("100"))
    }

    /** [rounds] trades of the account with itself at [price]: two filled orders and two fills each. */
    private fun trade(rounds: Int, price: String, symbol: String = "BTCUSDT", quantity: String = "0.001") = repeat(rounds) {
        // The client ids join side, price, symbol and round, so every order in a test has its own
        // id. The sell rests first and the buy at the same price fills against it.
        server.spotTrading.placeOrder(email, "s$price$symbol$it", symbol, "sell", BigDecimal(quantity), BigDecimal(price))
        server.spotTrading.placeOrder(email, "b$price$symbol$it", symbol, "buy", BigDecimal(quantity), BigDecimal(price))
    }

    /** Logs in and opens the reports from the spot page of BTC/USDT. */
    private fun openReports() {
        logIn()
        tap(R.id.navigation_exchange)
        waitFor("the spot page") { resumed<ExchangeFragment>().isNotEmpty() }
        tap(R.id.btnOrders, resumed<ExchangeFragment>().single().requireView())
        waitFor("the reports") { resumed<ReportsFragment>().isNotEmpty() }
    }

    /**
     * Searches every fragment the activity's manager holds, not only resumed ones, because
     * ViewPager pages off screen still exist. It throws unless exactly one fragment is of type T.
     */
    private inline fun <reified T> tab(): View = all(activity.supportFragmentManager).filterIsInstance<T>()
        .single().let { (it as androidx.fragment.app.Fragment).requireView() }

    /** The rows of a tab as "<symbol> <price>" (the pair for positions), the loading row as "…". */
    private fun rows(tab: View): List<String> {
        val list = tab.findViewById<RecyclerView>(R.id.rvReports)
        // Laying out at 480×4000 by hand gives the list children to read. The tall height lets a
        // page of about a hundred rows fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }.map { row ->
            row.findViewById<TextView>(R.id.tvMarginPair)?.let { return@map it.text.toString() }
            row.findViewById<TextView>(R.id.tvSymbol)?.let { "${it.text} ${row.findViewById<TextView>(R.id.tvPrice).text}" } ?: "…"
        }
    }

    /**
     * Counts the adapter's items, including ones not laid out, so whole pages can be counted.
     */
    private fun count(tab: View) = tab.findViewById<RecyclerView>(R.id.rvReports).adapter!!.itemCount

    private fun showTab(index: Int) {
        // Pages are picked by position: 1 active orders, 2 filled orders, 3 trades.
        resumed<ReportsFragment>().single().requireView().findViewById<ViewPager>(R.id.vpReports).currentItem = index
        idle()
    }

    @Test
    fun anOpenOrderShowsUnderActiveAndCancelRemovesItAtTheStandIn() {
        fund()
        openReports()
        server.spotTrading.placeOrder(email, "c1", "BTCUSDT", "buy", BigDecimal("0.1"), BigDecimal("29000"))
        // An order resting at 29000 shows as the single active row. Its cancel button removes the
        // row, and the server keeps no active order.
        waitFor("the order under Active") { rows(tab<ActiveOrdersFragment>()) == listOf("BTC/USDT 29000") }

        tab<ActiveOrdersFragment>().findViewById<RecyclerView>(R.id.rvReports).getChildAt(0).findViewById<View>(R.id.btnCancel).performClick()
        waitFor("the row to go") { rows(tab<ActiveOrdersFragment>()).isEmpty() }
        assertEquals(listOf<Any>(), server.exchange.activeOrders(email))
    }

    @Test
    fun filledOrdersAndTradesListNewestFirstAndTheNextPageLoadsOnScroll() {
        fund()
        // 51 rounds make 102 fills. A first page of 101 items is 100 fills plus the loading row.
        // The two 29996 fills lead the list because the newest come first.
        trade(50, "29995")
        trade(1, "29996")
        openReports()
        showTab(2)
        waitFor("the filled orders") { rows(tab<FilledOrdersFragment>()).firstOrNull() == "BTC/USDT 29996" }
        showTab(3)
        waitFor("the first page of trades") { count(tab<TradesHistoryFragment>()) == 101 }
        assertEquals(listOf("BTC/USDT 29996", "BTC/USDT 29996", "BTC/USDT 29995"), rows(tab<TradesHistoryFragment>()).take(3))

        tab<TradesHistoryFragment>().findViewById<RecyclerView>(R.id.rvReports).scrollToPosition(100)
        // Scrolling to item 100 loads the rest. 102 items with a fill last means every fill is
        // listed and the loading row is gone.
        waitFor("the second page") { rows(tab<TradesHistoryFragment>()).let { it.last() == "BTC/USDT 29995" && count(tab<TradesHistoryFragment>()) == 102 } }
    }

    @Test
    fun anOrderCancelledWhileTheReportsAreOpenJoinsFilledAndCancelled() {
        fund()
        trade(1, "29995")
        openReports()
        showTab(2)
        waitFor("the filled orders") { rows(tab<FilledOrdersFragment>()).firstOrNull() == "BTC/USDT 29995" }

        server.spotTrading.placeOrder(email, "c1", "BTCUSDT", "buy", BigDecimal("0.1"), BigDecimal("29000"))
        // The order is placed and cancelled while the filled tab is open. It appears there, newest
        // first, at its price of 29000.
        server.spotTrading.cancelOrder(email, "c1")
        waitFor("the cancelled order") { rows(tab<FilledOrdersFragment>()).firstOrNull() == "BTC/USDT 29000" }
    }

    /** Opens the trades tab on a trade of yesterday and one of today, then the period sheet with [period] picked. */
    private fun pickPeriodOverTwoDaysOfTrades(period: String): android.app.Dialog {
        fund()
        // 86,400,000 ms is 24 hours, so the first round is dated yesterday. The shift is reset
        // before the second round so that it falls today.
        server.exchange.timeShift = -86_400_000
        trade(1, "29995")
        server.exchange.timeShift = 0
        trade(1, "29996")
        openReports()
        showTab(3)
        // Two rounds give four fills. The filter sheet offers five date choices, and the one whose
        // text matches is clicked.
        waitFor("all trades") { rows(tab<TradesHistoryFragment>()).size == 4 }

        tap(R.id.btnFilter, resumed<ReportsFragment>().single().requireView())
        val sheet = ShadowDialog.getLatestDialog()
        (0 until 5).map { sheet.findViewById<android.widget.RadioGroup>(R.id.rgDates).getChildAt(it) as RadioButton }
            .single { it.text == period }.performClick()
        return sheet
    }

    @Test
    fun todayHidesYesterdaysTrades() {
        pickPeriodOverTwoDaysOfTrades("Today")
        waitFor("today's trades") { rows(tab<TradesHistoryFragment>()) == listOf("BTC/USDT 29996", "BTC/USDT 29996") }
        // Only the two fills of today stay, and the filter label starts with "Today: ".
        assertEquals(true, resumed<ReportsFragment>().single().requireView().findViewById<TextView>(R.id.filter_data).text.startsWith("Today: "))
    }

    @Test
    fun aCustomEndPickedBeforeTheStartEndsOnTheStartDayAsShown() {
        // Custom starts and ends today; an end picked on yesterday is held at today.
        val sheet = pickPeriodOverTwoDaysOfTrades("Custom")
        sheet.findViewById<View>(R.id.tv_end_date).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) }
        picker.updateDate(yesterday[Calendar.YEAR], yesterday[Calendar.MONTH], yesterday[Calendar.DAY_OF_MONTH])
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // The end field shows today's date in the app's day-month-year format, not yesterday's.
        assertEquals(Formatter.dateFormatDMYOnly.format(System.currentTimeMillis()), sheet.findViewById<TextView>(R.id.tv_end_date).text.toString())
        waitFor("today's trades") { rows(tab<TradesHistoryFragment>()) == listOf("BTC/USDT 29996", "BTC/USDT 29996") }
    }

    @Test
    fun searchForAPairKeepsOnlyItsRowsAlsoOnceTheActivityIsBuiltAgain() {
        fund()
        trade(1, "29995")
        // The ETHUSDT trade is 0.01 at 1800. It exists only to be filtered out until the search
        // names ETH.
        trade(1, "1800", "ETHUSDT", "0.01")
        openReports()
        showTab(3)
        // Opened from BTC/USDT, the search holds its symbol.
        waitFor("the pair's trades") { rows(tab<TradesHistoryFragment>()) == listOf("BTC/USDT 29995", "BTC/USDT 29995") }

        // Setting the search text directly is enough for the trades tab to show only the ETH/USDT
        // fills.
        resumed<ReportsFragment>().single().requireView().findViewById<TextView>(R.id.searchView).text = "ETH"
        waitFor("the other pair's trades") { rows(tab<TradesHistoryFragment>()) == listOf("ETH/USDT 1800", "ETH/USDT 1800") }

        // As on rotation: the tabs are the ones the fragment manager restored.
        activity.recreate()
        idle()
        // After `recreate`, the inherited `activity` is pointed at the new instance. The search
        // must still drive the restored trades tab.
        activity = Navigation.getCurrentFragment()!!.requireActivity() as MainActivity
        resumed<ReportsFragment>().single().requireView().findViewById<TextView>(R.id.searchView).text = "BTC"
        waitFor("the first pair's trades again") { rows(tab<TradesHistoryFragment>()) == listOf("BTC/USDT 29995", "BTC/USDT 29995") }
    }

    /**
     * Opens a long of 0.1 BTCUSDT_PERP at the leverage of 10 and a buy order resting at 29000, then
     * the reports from the futures page, on Positions.
     */
    private fun openReportsFromTheFuturesPage() {
        fund(Wallets.DERIVATIVES)
        logIn()
        // The futures account for the pair is set to a leverage of 10. The order at 30020.5 gives
        // the 0.1 long, and the one at 29000 stays open.
        server.futures.updateAccount(email, "BTCUSDT_PERP", BigDecimal("1000"), BigDecimal.TEN)
        server.futures.placeOrder(email, "f1", "BTCUSDT_PERP", "buy", BigDecimal("0.1"), BigDecimal("30020.5"))
        server.futures.placeOrder(email, "f2", "BTCUSDT_PERP", "buy", BigDecimal("0.1"), BigDecimal("29000"))
        tap(R.id.navigation_exchange)
        waitFor("the trading screen") { resumed<TradesFragment>().isNotEmpty() }
        // Tab 1 of the trading screen is futures, and its reports button opens on positions. The
        // setup waits until the one position row reads "BTC/USDT".
        resumed<TradesFragment>().single().requireView().findViewById<TabLayout>(R.id.tabLayoutExchange).getTabAt(1)!!.select()
        waitFor("the futures page") { resumed<FuturesExchangeFragment>().isNotEmpty() }
        tap(R.id.btnReports, resumed<FuturesExchangeFragment>().single().requireView())
        waitFor("the position") { resumed<PositionsFragment>().isNotEmpty() && rows(tab<PositionsFragment>()) == listOf("BTC/USDT") }
    }

    /**
     * Clicks a button on the first and only position row.
     */
    private fun tapOnThePosition(id: Int) = tab<PositionsFragment>().findViewById<RecyclerView>(R.id.rvReports).getChildAt(0).findViewById<View>(id).performClick()

    @Test
    fun thePositionsTabShowsAnOpenFuturesPosition() {
        openReportsFromTheFuturesPage()
        // The position reads as side, size and base coin.
        assertEquals("LONG 0.1 BTC", tab<PositionsFragment>().findViewById<TextView>(R.id.tvPositionValue).text.toString())
    }

    @Test
    fun aPositionsChangeLeverageOpensTheSheetAtItsLeverage() {
        openReportsFromTheFuturesPage()
        tapOnThePosition(R.id.btnChangeLeverage)
        waitFor("the leverage sheet") { resumed<LeverageDialog>().isNotEmpty() }
        val sheet = resumed<LeverageDialog>().single().requireView()
        // The sheet opens at the position's leverage of 10 with Apply enabled.
        assertEquals("10", sheet.findViewById<EditText>(R.id.leverageEditText).text.toString())
        assertEquals(true, sheet.findViewById<View>(R.id.btnApply).isEnabled)
    }

    @Test
    fun aPositionsCloseAsksFirstWithTheProfitAndFees() {
        openReportsFromTheFuturesPage()
        tapOnThePosition(R.id.btnClose)
        waitFor("the question") { (ShadowAlertDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val question = ShadowAlertDialog.getLatestDialog() as AlertDialog
        // The fee of closing at the entry price: 0.1 × 30020.5 × 0.0007.
        fun texts(v: View): List<String> = (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } }
            ?: listOfNotNull((v as? TextView)?.text?.toString())
        // 0.1 × 30020.5 × 0.0007 = 2.101435, shown as "2.10". The position still exists at the
        // server until the question is confirmed.
        assertEquals(true, texts(question.window!!.decorView).any { it.endsWith(", fees 2.10 USDT") })
        assertEquals(true, server.futures.accounts(email).getValue("BTCUSDT_PERP")["position"] != null)

        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirming closes it: the pair's account no longer has a position entry.
        waitFor("the position closed") { server.futures.accounts(email).getValue("BTCUSDT_PERP")["position"] == null }
    }

    @Test
    fun theFuturesPagesOpenOrdersShowUnderActiveAndCancelRemovesThem() {
        openReportsFromTheFuturesPage()
        showTab(1)
        // Only the order resting at 29000 is active, because the 30020.5 one became the position.
        waitFor("the futures order under Active") { rows(tab<ActiveOrdersFragment>()) == listOf("BTC/USDT 29000") }

        tab<ActiveOrdersFragment>().findViewById<RecyclerView>(R.id.rvReports).getChildAt(0).findViewById<View>(R.id.btnCancel).performClick()
        waitFor("the row to go") { rows(tab<ActiveOrdersFragment>()).isEmpty() }
        // After the cancel, the server's active order list is empty.
        assertEquals(listOf<Any>(), server.exchange.activeOrders(email))
    }
}
