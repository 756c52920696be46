/*
 * UI tests of the futures screen, run under Robolectric against the test server that UiTest
 * provides. Each test starts logged in, with 10000 USDT in the derivatives wallet and the futures
 * form showing a price. Helpers then fund the BTCUSDT_PERP position's margin and buy at the ask,
 * or open the add or remove tab of the margin screen. Checks read both the page's TextViews and
 * the server's account map, waiting on each. The expected figures follow a taker fee of 0.07 % of
 * the notional: 3002.05 × 0.0007 = 2.101435.
 */
package mob.exchange.tech.conn.ui.trades

import android.content.Intent
import android.net.ConnectivityManager
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import exchange.stub.Wallets
import java.math.BigDecimal
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.ui.UiTest
import mob.exchange.tech.conn.ui.fragments.trades.TradesFragment
import mob.exchange.tech.conn.ui.fragments.trades.buy_sell.margin.FuturesBuySellFragment
import mob.exchange.tech.conn.ui.fragments.trades.futures.FuturesExchangeFragment
import mob.exchange.tech.conn.ui.fragments.trades.futures.MarginOrDerivativesSelectorDialog
import androidx.appcompat.app.AlertDialog
import mob.exchange.tech.conn.ui.fragments.trades.futures.leverage.LeverageDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import mob.exchange.tech.conn.ui.fragments.margin.transfer.TransferMarginFragment
import mob.exchange.tech.conn.ui.fragments.margin.transfer.TransferMarginTabFragment
import mob.exchange.tech.conn.domain.models.margin.MarginPair
import mob.exchange.tech.conn.ui.fragments.margin.select_margin.SelectMarginViewModel
import org.junit.Before
import mob.exchange.tech.conn.data.network.rest.dto.ConfigResponse
import mob.exchange.tech.conn.data.network.sockets.dto.response.margin.MarginPosition
import mob.exchange.tech.conn.domain.interactors.reports.position.RiskInteractor
import mob.exchange.tech.conn.ui.MainActivity
import mob.exchange.tech.conn.data.cache.trading.TradingData
import mob.exchange.tech.conn.data.network.sockets.datasource.trading.TradingSubscription
import mob.exchange.tech.conn.data.network.sockets.datasource.trading.TradingSubscriptionManager
import mob.exchange.tech.conn.navigation.Navigation
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FuturesTradingTest : UiTest() {

    /**
     * Looked up on every read, so a page rebuilt after navigation or activity recreation is found
     * again; single() fails the test if none, or more than one, such fragment is resumed.
     */
    private val page get() = resumed<FuturesExchangeFragment>().single().requireView()
    private val form get() = resumed<FuturesBuySellFragment>().single().requireView()

    /**
     * Reads any TextView subclass on the page, buttons included, as the leverage checks do with
     * btnLeverage.
     */
    private fun card(id: Int) = page.findViewById<TextView>(id).text.toString()

    @Before
    fun openFutures() {
        // Funds the derivatives wallet before logIn, so the session starts with the balance in
        // place.
        server.exchange.credit(email, Wallets.DERIVATIVES, "USDT", BigDecimal("10000"))
        logIn()
        tap(R.id.navigation_exchange)
        waitFor("the trading screen") { resumed<TradesFragment>().isNotEmpty() }
        // Tab 1 of the trades tab layout leads to the futures form awaited below; getTabAt(1)!!
        // fails the test if the layout has fewer than two tabs.
        resumed<TradesFragment>().single().requireView().findViewById<TabLayout>(R.id.tabLayoutExchange).getTabAt(1)!!.select()
        // A filled price field shows that the book has reached the form, so the buy helpers can
        // type over it.
        waitFor("the futures form") { resumed<FuturesBuySellFragment>().isNotEmpty() && form.findViewById<EditText>(R.id.etPrice).text.isNotEmpty() }
    }

    /**
     * getValue throws, failing the test, when the server holds no BTCUSDT_PERP account for the
     * user.
     */
    private fun account() = server.futures.accounts(email).getValue("BTCUSDT_PERP")

    /**
     * Buys 0.1 BTCUSDT_PERP at the best ask, 30020.5, at the leverage of 10, with 1000 USDT moved
     * into the position's margin first.
     */
    private fun openLong() {
        // Margin 1000 and leverage 10 are set at the server before the order, so the notional 0.1
        // × 30020.5 = 3002.05 then holds 3002.05 / 10 = 300.205 of margin.
        server.futures.updateAccount(email, "BTCUSDT_PERP", BigDecimal("1000"), BigDecimal.TEN)
        buyAtTheAsk()
    }

    private fun buyAtTheAsk() {
        form.findViewById<EditText>(R.id.etPrice).setText("30020.5")
        form.findViewById<EditText>(R.id.etAmount).setText("0.1")
        tap(R.id.btnPlaceOrder, form)
        // The helper returns only once the app itself shows the position, not merely once the
        // server has filled the order.
        waitFor("the position card") { card(R.id.tvPositionSize) == "LONG 0.1 BTC" }
    }

    @Test
    fun aFuturesBuyOpensAPositionWhoseCardFollowsThePrice() {
        openLong()
        // The entry is the order's own price, since the order filled entirely at the ask.
        assertEquals("30020.5", card(R.id.tvPositionEntry))
        // Sold now at the bid of 30000.1 less the taker fee: 0.1 × (29979.09993 − 30020.5).
        waitFor("the PnL at the bid") { card(R.id.tvPositionPnl).startsWith("-4.14 USDT") }
        // The fee of 2.101435 came out of the margin; 300.205 of it now holds the position.
        assertEquals(BigDecimal("997.898565"), account()["margin_balance"])
        assertEquals(BigDecimal("300.205"), account()["margin_balance_required"])

        // A new best bid of 30010: 0.1 × (29988.993 − 30020.5).
        server.exchange.placeOrder("BTCUSDT_PERP", "buy", BigDecimal("1"), BigDecimal("30010"))
        waitFor("the PnL at the new bid") { card(R.id.tvPositionPnl).startsWith("-3.15 USDT") }
    }

    @Test
    fun thePageShowsTheIndexPriceOfTheSpotBook() {
        // A lambda, so each call reads the server's current rate; !! fails the test if the server
        // has no BTC/USDT rate.
        val index = { "Index " + server.exchange.rate("BTC", "USDT")!!.toPlainString() }
        waitFor("the index price") { card(R.id.tvFuturesIndexPrice) == index() }
        val before = card(R.id.tvFuturesIndexPrice)
        // A spot buy at the best ask: the index becomes the last trade's price.
        server.exchange.placeOrder("BTCUSDT", "buy", BigDecimal("0.001"), BigDecimal("40000"))
        // Proves that the spot trade moved the rate, so the wait below cannot pass on the old
        // text.
        assertNotEquals(before, index())
        waitFor("the new index price") { card(R.id.tvFuturesIndexPrice) == index() }
    }

    @Test
    fun aLeverageChosenInTheSheetIsSetAtTheExchange() {
        tap(R.id.btnLeverage, page)
        waitFor("the leverage sheet") { resumed<LeverageDialog>().isNotEmpty() }
        val sheet = resumed<LeverageDialog>().single().requireView()
        sheet.findViewById<EditText>(R.id.leverageEditText).setText("20")
        // idle() runs pending work, so the sheet takes in the typed 20 before Apply is tapped.
        idle()
        tap(R.id.btnApply, sheet)

        // The safe call keeps the wait going, rather than failing, while the account is not there
        // yet.
        waitFor("the leverage at the exchange") { server.futures.accounts(email)["BTCUSDT_PERP"]?.get("leverage") == BigDecimal(20) }
        waitFor("the leverage on the page") { card(R.id.btnLeverage) == "Leverage ×20" }
    }

    @Test
    fun onceTheActivityIsBuiltAgainThePageStillRestsWhileItsFlowIsHidden() {
        // Kept so the rebuilt activity can be told from the old one by identity.
        val before = activity
        before.recreate()
        waitFor("the activity built again") { Navigation.getCurrentFragment()?.activity.let { it != null && it !== before } }
        // Later taps, getString calls and broadcasts must go to the new activity.
        activity = Navigation.getCurrentFragment()!!.requireActivity() as MainActivity
        // As the system does on the new activity's registration, a connectivity broadcast restores
        // its sockets.
        activity.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // Leverage ×10 on the card means the page has read the account again after the rebuild.
        waitFor("the futures page") { resumed<FuturesExchangeFragment>().isNotEmpty() && card(R.id.btnLeverage) == "Leverage ×10" }

        // Hidden with its flow, the page no longer follows the account; shown again, it catches up.
        tap(R.id.navigation_home)
        server.futures.updateAccount(email, "BTCUSDT_PERP", null, BigDecimal(20))
        // Waiting on the app's cache shows that the update arrived, so a card still at ×10 below
        // comes from the hidden page and not from a lost message.
        waitFor("the account in the app") { TradingData.futuresAccountsData.getAccount("BTCUSDT_PERP")?.leverage == "20" }
        assertEquals("Leverage ×10", card(R.id.btnLeverage))
        tap(R.id.navigation_exchange)
        waitFor("the leverage on the page") { card(R.id.btnLeverage) == "Leverage ×20" }
    }

    @Test
    fun closingThePositionReturnsItsMarginWithItsLoss() {
        openLong()
        // The close goes through a confirmation dialog, whose positive button sends it.
        tap(R.id.btnClosePosition, page)
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // Sold at the bid of 30000.1: the margin is free again, less the loss of 2.04 and the fee
        // of 2.100007.
        waitFor("the margin after the close") { account()["margin_balance"] == BigDecimal("993.758558") }
        assertEquals(BigDecimal.ZERO, account()["margin_balance_required"])
        // isShown is false when the card or any of its parents is not visible.
        waitFor("the card gone") { !page.findViewById<android.view.View>(R.id.llPosition).isShown }
    }

    @Test
    fun aCloseTheExchangeRefusesIsShown() {
        openLong()
        tap(R.id.btnClosePosition, page)
        // Closed elsewhere meanwhile: the exchange refuses the close, "No position".
        server.futures.closePosition(email, "elsewhere", "BTCUSDT_PERP")
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Only the app's generic error text is checked, not the exchange's own message.
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.something_wrong_try_later) }
    }

    @Test
    fun anAnswerTrueToASubscriptionLeavesTheAccountUpdateWaitingForItsReply() {
        // accounts_subscribe, answered {"result": true}, goes out while the update's reply is awaited.
        val reply = TradingData.accountReply("BTCUSDT_PERP", TradingSubscription("accounts_subscribe", mapOf("id" to "again"))).test()
        // The update goes straight through the subscription manager, with no screen involved.
        TradingSubscriptionManager.request(TradingSubscription("futures_account_update", mapOf("symbol" to "BTCUSDT_PERP", "leverage" to "20")))
        // Stops on either a value or an error, so a failure shows in the assertion below rather
        // than as a timeout.
        waitFor("the update's reply") { reply.valueCount() + reply.errorCount() > 0 }
        // Exactly one value, with leverage 20: the subscribe's true answer must not have been
        // taken as the update's reply.
        assertEquals("20", reply.assertNoErrors().values().single().value!!.first.leverage)
    }

    /** Opens the margin screen of the position on its [tab] (0 add, 1 remove). */
    private fun marginTab(tab: Int): android.view.View {
        tap(R.id.btnPositionMargin, page)
        waitFor("the choice of transfers") { resumed<MarginOrDerivativesSelectorDialog>().isNotEmpty() }
        // btnMargin picks the margin transfer in the choice dialog.
        tap(R.id.btnMargin, resumed<MarginOrDerivativesSelectorDialog>().single().requireView())
        waitFor("the margin screen") { resumed<TransferMarginFragment>().isNotEmpty() }
        resumed<TransferMarginFragment>().single().requireView().findViewById<TabLayout>(R.id.tlTransferMargin).getTabAt(tab)!!.select()
        // singleOrNull and the safe calls keep the wait going while the tab fragment is swapped
        // for the selected one.
        waitFor("the tab's state") {
            resumed<TransferMarginTabFragment>().singleOrNull()?.requireView()?.findViewById<TextView>(R.id.tvCurrentRisk)?.text?.isNotEmpty() == true
        }
        return resumed<TransferMarginTabFragment>().single().requireView()
    }

    @Test
    fun addingMarginLowersTheRiskShown() {
        openLong()
        val tab = marginTab(0)
        // Equity 991.66 holds a value of 3000.01: an effective leverage of 3.03 of 10.
        assertEquals("14", tab.findViewById<TextView>(R.id.tvCurrentRisk).text.toString())
        tab.findViewById<EditText>(R.id.etAmount).setText("500")
        // 500 more gives an equity of 991.66 + 500 = 1491.66 for the same value of 3000.01, an
        // effective leverage of about 2.01.
        waitFor("the expected risk") { tab.findViewById<TextView>(R.id.tvExpectedRisk).text == "9" }

        tap(R.id.btnTransfer, tab)
        // 997.898565 + 500: the transfer lands in the position's margin at the server.
        waitFor("the margin at the exchange") { account()["margin_balance"] == BigDecimal("1497.898565") }
        // The current risk catches up with the expected one once the transfer has been applied.
        waitFor("the lower risk") { tab.findViewById<TextView>(R.id.tvCurrentRisk).text == "9" }
    }

    @Test
    fun anAccountWithoutItsOwnLeverageIsRatedAgainstTheInitialLeverage() {
        // Leverage "0" takes the initial leverage of 10: the margin call comes at 15 and the
        // liquidation at 20, so an effective leverage of 100 / 8 = 12.5 rates 50 + 2.5 / 5 × 29.
        val config = ConfigResponse(maxInitialLeverage = 10.0, marginCallLeverageMul = 1.5, liquidationLeverageMul = 2.0)
        val risk = RiskInteractor().getRisk(config, MarginPosition("1", "100", "90"), "0", "8", 100.0, 100.0, "0", "0")
        assertEquals("64.5", risk.toPlainString())
    }

    @Test
    fun marginMovedInBeforeTheFirstOrderLetsItOpenAPosition() {
        // With no position open, the margin button is already shown, so margin can be moved in
        // before any order.
        assertEquals(true, page.findViewById<android.view.View>(R.id.btnPositionMargin).isShown)
        val tab = marginTab(0)
        tab.findViewById<EditText>(R.id.etAmount).setText("1000")
        idle()
        tap(R.id.btnTransfer, tab)
        // The first transfer sets the margin to exactly the amount moved.
        waitFor("the margin at the exchange") { account()["margin_balance"] == BigDecimal("1000") }

        // Returns to the futures page, whose form the form getter then finds again.
        Navigation.goBack()
        waitFor("the futures page") { resumed<FuturesBuySellFragment>().isNotEmpty() }
        // buyAtTheAsk returns only once the card shows LONG 0.1 BTC, so the position opened on the
        // margin moved in alone.
        buyAtTheAsk()
    }

    @Test
    fun aRemovalAboveTheFreeMarginIsRefused() {
        openLong()
        val tab = marginTab(1)
        // 997.898565 of margin, 300.205 held by the position.
        waitFor("the free margin") { tab.findViewById<TextView>(R.id.tvAmountFrom).text == "697.693565 USDT" }
        // 800 is above the free margin of 997.898565 − 300.205 = 697.693565.
        tab.findViewById<EditText>(R.id.etAmount).setText("800")
        idle()
        tap(R.id.btnTransfer, tab)

        assertEquals("Enter a valid amount", ShadowToast.getTextOfLatestToast())
        // The refused removal leaves the margin at the server as it was.
        assertEquals(BigDecimal("997.898565"), account()["margin_balance"])
    }

    @Test
    fun theMarginPairsListThePerpetualWithItsMarginFirst() {
        // Nothing opens the selector yet: its view model as Koin builds it.
        val model = activity.getViewModel<SelectMarginViewModel>()
        // The account update below comes after start(), so the model takes it in as it arrives.
        model.start()
        server.futures.updateAccount(email, "BTCUSDT_PERP", BigDecimal("1000.00"), BigDecimal.TEN)
        // The margin sent as "1000.00" shows as "1000", with leverage "10", and the perpetual is
        // listed first.
        waitFor("the pairs") { model.getPairs().value?.firstOrNull() == MarginPair("BTCUSDT_PERP", "BTC", "USDT", "1000", "10") }
        // A pair with no margin of its own shows "0", as the last one here does.
        assertEquals("0", model.getPairs().value!!.last().marginBalance)
    }
}
