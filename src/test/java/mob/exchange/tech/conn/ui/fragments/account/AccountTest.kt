/*
 * Drives the account screens under Robolectric against the test server. The tests cover the
 * balances, the estimated total in BTC and USDT, logout, a restart with a stored session, a
 * currency's history and conversion. launch registers and confirms an account before the activity
 * starts. Each test credits wallets on the server, logs in through the UI, then reads views of
 * Navigation's current fragment. RecyclerView rows are read after a forced layout, so they can be
 * compared as lists of texts. openConverter chains the steps that reach ConverterFragment with 100
 * USDT in the main wallet.
 */
package mob.exchange.tech.conn.ui.fragments.account

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import exchange.stub.Wallets
import java.math.BigDecimal
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.StandInTest
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.domain.models.common.single_event.SingleEvent
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.navigation.flow.FlowTag
import mob.exchange.tech.conn.ui.MainActivity
import mob.exchange.tech.conn.ui.fragments.auth.login_signup.LoginRegFragment
import mob.exchange.tech.conn.ui.fragments.auth.login_signup.login.LoginFragment
import mob.exchange.tech.conn.ui.fragments.converter.ConverterFragment
import mob.exchange.tech.conn.ui.fragments.currency.detail.CurrencyDetailFragment
import mob.exchange.tech.conn.ui.fragments.currency.detail.SelectCurrencyFragment
import mob.exchange.tech.conn.ui.fragments.home.view.settings.SettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class AccountTest : StandInTest() {

    private val email = "holder@example.com"
    private lateinit var activity: MainActivity

    @Before
    fun launch() {
        server.accounts.register(email, "password-1")
        server.accounts.confirm(server.accounts.lastToken(email)!!)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Views are looked up in the current fragment only, so every helper below acts on the top
     * screen. This throws if no fragment is current or it has no view.
     */
    private fun <V : View> view(id: Int): V = Navigation.getCurrentFragment()!!.requireView().findViewById(id)

    private fun text(id: Int) = view<TextView>(id).text.toString()

    private fun tap(id: Int) = tap(view<View>(id))

    private fun tap(view: View) {
        view.performClick()
        // The condition holds at once, so the wait only gives the click's work one turn.
        waitFor("the tap") { true }
    }

    /**
     * The check uses isInstance, so a subclass of the wanted screen also matches.
     */
    private fun waitForScreen(type: Class<*>) = waitFor(type.simpleName) { type.isInstance(Navigation.getCurrentFragment()) }

    private fun credit(wallet: String, currency: String, amount: String) =
        server.exchange.credit(email, wallet, currency, BigDecimal(amount))

    /**
     * The server's own rate is used, so the expected estimates follow whatever rates it holds. A
     * missing rate throws.
     */
    private fun rate(from: String, to: String) = server.exchange.rate(from, to)!!.toDouble()

    /** The rows of [list] as their texts at [ids]. */
    private fun rows(list: Int, vararg ids: Int): List<List<String>> {
        // Forcing a 1080 by 1920 layout makes the RecyclerView create its children, and rows below
        // that height are left out. Each row lists its texts in the order of ids.
        val recycler = view<RecyclerView>(list)
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 1920)
        return (0 until recycler.childCount).map { row -> ids.map { recycler.getChildAt(row).findViewById<TextView>(it).text.toString() } }
    }

    /** The account screen's balances: currency, main, spot, derivatives. */
    private fun balances() = rows(R.id.rvBalances, R.id.tvCurrency, R.id.tvMain, R.id.tvSpot, R.id.tvDerivatives)

    /** Logs in from the account screen, as AuthTest logs in, and waits for the balances. */
    private fun logInFromTheAccountScreen() {
        // The bar item belongs to the activity rather than a fragment, so it is found on the
        // activity.
        activity.findViewById<View>(R.id.navigation_account).performClick()
        waitForScreen(AccountFragment::class.java)
        // Logged out, the account screen shows layoutLogin. Its button leads through
        // LoginRegFragment to LoginFragment.
        assertEquals(true, view<View>(R.id.layoutLogin).isVisible)
        tap(R.id.btnLogin)
        waitForScreen(LoginRegFragment::class.java)
        tap(R.id.btn_login)
        waitForScreen(LoginFragment::class.java)
        view<EditText>(R.id.et_email).setText(email)
        view<EditText>(R.id.et_password).setText("password-1")
        tap(R.id.btn_login)
        waitForScreen(AccountFragment::class.java)
        // Login returns to the account screen before the balances arrive, hence the separate wait.
        waitFor("the balances") { balances().isNotEmpty() }
    }

    private fun openDetailOf(currency: String) {
        val list = view<RecyclerView>(R.id.rvBalances)
        // The row is picked by its tvCurrency text. first throws if no laid-out row has that
        // currency.
        tap((0 until list.childCount).map(list::getChildAt).first { it.findViewById<TextView>(R.id.tvCurrency).text == currency })
        waitForScreen(CurrencyDetailFragment::class.java)
    }

    private fun openConverter() {
        credit(Wallets.MAIN, "USDT", "100")
        logInFromTheAccountScreen()
        openDetailOf("USDT")
        tap(R.id.btnConvert)
        waitForScreen(ConverterFragment::class.java)
        // The available amount fills in after the screen opens. The target shown is expected to be
        // USDTRX.
        waitFor("the balance to convert") { text(R.id.tvAvailable) == "Available: 100 USDT" }
        assertEquals("USDTRX", text(R.id.tvTarget))
    }

    @Test
    fun loggedInWithFundsTheAccountShowsEachBalanceAndTheTotalEstimateWhichTheLogoutEmpties() {
        credit(Wallets.MAIN, "BTC", "1")
        credit(Wallets.SPOT, "USDT", "3000")
        credit(Wallets.DERIVATIVES, "ETH", "2")

        logInFromTheAccountScreen()

        assertEquals(
            listOf(listOf("BTC", "1", "0", "0"), listOf("ETH", "0", "0", "2"), listOf("USDT", "0", "3000", "0")),
            balances()
        )
        // Each holding is converted at the server's rate and summed. For example, at a rate of
        // 1/60000 from USDT to BTC, 3000 USDT adds 0.05 BTC. The USDT text loses its "≈ " prefix,
        // and the tolerances are 1e-8 for BTC and 1e-4 for USDT.
        val btc = 1 + 3000 * rate("USDT", "BTC") + 2 * rate("ETH", "BTC")
        val usdt = rate("BTC", "USDT") + 3000 + 2 * rate("ETH", "USDT")
        assertEquals(btc, text(R.id.tvEstimateBtc).removeSuffix(" BTC").toDouble(), 1e-8)
        assertEquals(usdt, text(R.id.tvEstimateUsdt).removePrefix("≈ ").removeSuffix(" USDT").toDouble(), 1e-4)

        tap(R.id.btnSettings)
        waitForScreen(SettingsFragment::class.java)
        tap(R.id.btn_logout_settings)
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("the logout") { Navigation.getActiveFlow() == FlowTag.HOME }
        assertEquals(0.0, RXCache.getTotalEstimatedBalance(), 0.0)
    }

    @Test
    fun afterARestartTheStoredSessionShowsThePolledBalances() {
        credit(Wallets.MAIN, "BTC", "1")
        logInFromTheAccountScreen()

        // A restart: the session stays stored, the state in memory starts over.
        RXCache.isLoggedIn.value = SingleEvent(false)
        // The new activity starts with RXCache's login flag set to false, as after a restart.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.navigation_account).performClick()
        waitForScreen(AccountFragment::class.java)
        // ETH is credited only after the screen is open, so it can appear only through a later
        // balance update.
        credit(Wallets.MAIN, "ETH", "2")
        waitFor("the new balance") { balances() == listOf(listOf("BTC", "1", "0", "0"), listOf("ETH", "2", "0", "0")) }
        assertEquals(true, view<View>(R.id.layoutBalances).isVisible)
    }

    @Test
    fun aPickedCurrencysDetailListsItsHistory() {
        credit(Wallets.MAIN, "USDT", "100")
        logInFromTheAccountScreen()

        tap(R.id.btnCurrencies)
        waitForScreen(SelectCurrencyFragment::class.java)
        val list = view<RecyclerView>(R.id.rvCurrencies)
        // Called only to lay the list out, so it has children to search.
        rows(R.id.rvCurrencies, R.id.tvShortName)
        tap((0 until list.childCount).map(list::getChildAt).first { it.findViewById<TextView>(R.id.tvShortName).text == "USDT" })
        waitForScreen(CurrencyDetailFragment::class.java)

        // The history arrives after the screen opens. The 100 USDT credit shows as one confirmed
        // deposit.
        waitFor("the history") { rows(R.id.rvHistory, R.id.tvSide).isNotEmpty() }
        assertEquals(listOf(listOf("Deposit", "100", "Confirmed")), rows(R.id.rvHistory, R.id.tvSide, R.id.tvAmount, R.id.tvStatus))
        assertEquals("100", text(R.id.tvMainBalance))
    }

    @Test
    fun aConversionChangesBothBalancesAndTheHistory() {
        openConverter()

        // Converting 40 of the 100 USDT should leave 60 USDT and give 40 USDTRX, with a second
        // history row for the conversion.
        view<EditText>(R.id.etAmount).setText("40")
        tap(R.id.btnConvert)

        waitForScreen(CurrencyDetailFragment::class.java)
        waitFor("the balance after the conversion") { text(R.id.tvMainBalance) == "60" }
        waitFor("the conversion in the history") { rows(R.id.rvHistory, R.id.tvSide).size == 2 }
        // Back on the account screen, both currencies are listed with main balances only.
        Navigation.goBack()
        waitFor("both balances on the account screen") {
            balances() == listOf(listOf("USDT", "60", "0", "0"), listOf("USDTRX", "40", "0", "0"))
        }
    }

    @Test
    fun anAmountAboveTheBalanceIsRefusedWithTheMessageAndNoRequest() {
        openConverter()

        // 150 is above the 100 available, so the screen shows convert_amount_invalid and the
        // server counts no convert request.
        view<EditText>(R.id.etAmount).setText("150")
        tap(R.id.btnConvert)

        assertEquals(Navigation.getCurrentFragment()!!.getString(R.string.convert_amount_invalid), text(R.id.tvError))
        assertEquals(0, server.requests("POST /api/3/wallet/convert"))
    }
}
