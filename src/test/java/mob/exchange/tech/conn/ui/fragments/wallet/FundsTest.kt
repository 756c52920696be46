/*
 * Drives the wallet screens of MainActivity through Robolectric against the `server` that
 * StandInTest supplies. Each test starts from a freshly registered, confirmed and logged-in
 * account. It then credits, deposits, withdraws or transfers at the server and checks both what
 * the screens show and the balances the server reports. The helpers always look up views on
 * Navigation's current fragment, so every read follows whichever screen is shown. Each tap or
 * screen change is followed by a `waitFor` before the next step reads the views.
 */
package mob.exchange.tech.conn.ui.fragments.wallet

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import exchange.stub.Wallets
import java.math.BigDecimal
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.StandInTest
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.ui.MainActivity
import mob.exchange.tech.conn.ui.fragments.account.AccountFragment
import mob.exchange.tech.conn.ui.fragments.auth.login_signup.LoginRegFragment
import mob.exchange.tech.conn.ui.fragments.auth.login_signup.login.LoginFragment
import mob.exchange.tech.conn.ui.fragments.currency.detail.CurrencyDetailFragment
import mob.exchange.tech.conn.ui.fragments.deposit.DepositFragment
import mob.exchange.tech.conn.ui.fragments.deposit.SelectDepositCurrencyFragment
import mob.exchange.tech.conn.ui.fragments.history.HistoryFragment
import mob.exchange.tech.conn.ui.fragments.transfer.TransferFragment
import mob.exchange.tech.conn.ui.fragments.transfer.TransferToTradingSuccessDialog
import mob.exchange.tech.conn.ui.fragments.transfer.select_currency.SelectCurrencyTransferFragment
import mob.exchange.tech.conn.ui.fragments.withdraw.QRWithdrawFragment
import mob.exchange.tech.conn.ui.fragments.withdraw.WithdrawFragment
import mob.exchange.tech.conn.ui.fragments.withdraw.WithdrawSuccessDialog
import mob.exchange.tech.conn.ui.fragments.withdraw.select_currency.SelectCurrencyWithdrawFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Deposit, withdrawal and transfer, from the account screen and a currency's detail. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FundsTest : StandInTest() {

    /**
     * The account used by every step. `credit` and `available` address their wallets by it, and
     * `launch` logs in with it.
     */
    private val email = "funds@example.com"
    /**
     * Kept so that tests can pause, stop, start and resume the activity and reach it for
     * permission shadows.
     */
    private lateinit var controller: ActivityController<MainActivity>

    @Before
    fun launch() {
        // Registration alone is not enough: the account is confirmed with the last token the
        // server issued for this email, and only then can the login through the screens below
        // succeed.
        server.accounts.register(email, "password-1")
        server.accounts.confirm(server.accounts.lastToken(email)!!)
        // The cache is emptied before the activity is built, so balances polled later in a test
        // come from this account alone.
        RXCache.clear()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // The login path goes account tab, then login/register choice, then login form, and each
        // step waits for its fragment before touching the next screen's views.
        activity.findViewById<View>(R.id.navigation_account).performClick()
        waitForScreen(AccountFragment::class.java)
        tap(R.id.btnLogin)
        waitForScreen(LoginRegFragment::class.java)
        tap(R.id.btn_login)
        waitForScreen(LoginFragment::class.java)
        view<EditText>(R.id.et_email).setText(email)
        view<EditText>(R.id.et_password).setText("password-1")
        tap(R.id.btn_login)
        waitForScreen(AccountFragment::class.java)
    }

    /**
     * Throws if no fragment is current. The lookup goes through the current fragment's root view,
     * so an id that exists only on another screen yields null.
     */
    private fun <V : View> view(id: Int): V = Navigation.getCurrentFragment()!!.requireView().findViewById(id)

    private fun text(id: Int) = view<TextView>(id).text.toString()

    private fun tap(id: Int) = tap(view<View>(id))

    private fun tap(view: View) {
        view.performClick()
        // The condition is already true, so this is one pass of `waitFor` after the click rather
        // than a real wait.
        waitFor("the tap") { true }
    }

    private fun waitForScreen(type: Class<*>) = waitFor(type.simpleName) { type.isInstance(Navigation.getCurrentFragment()) }

    /** The rows of [list] as their texts at [ids]. */
    private fun rows(list: Int, vararg ids: Int): List<List<String>> {
        val recycler = view<RecyclerView>(list)
        // A RecyclerView binds rows into child views only when it is laid out. Measuring it by
        // hand at exactly 1080×1920 makes its children exist. Only the rows that fit on that
        // height are read.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 1920)
        // Each row becomes the list of texts at `ids`, in the order given. For example,
        // `rows(list, tvCurrency, tvMain)` yields `[["BTC", "0.5"]]` for one balance.
        return (0 until recycler.childCount).map { row -> ids.map { recycler.getChildAt(row).findViewById<TextView>(it).text.toString() } }
    }

    private fun tapRow(list: Int, id: Int, text: String) {
        // Waits on the texts first, because the adapter may fill in after the screen opens. The
        // click then goes to the first child whose text matches exactly.
        waitFor("the row $text") { rows(list, id).any { it[0] == text } }
        val recycler = view<RecyclerView>(list)
        tap((0 until recycler.childCount).map(recycler::getChildAt).first { it.findViewById<TextView>(id).text == text })
    }

    /**
     * Credits always go to the MAIN wallet of the test account.
     */
    private fun credit(currency: String, amount: String) = server.exchange.credit(email, Wallets.MAIN, currency, BigDecimal(amount))

    /**
     * The value is null when the wallet has no entry for the currency. `toPlainString` keeps
     * amounts such as "0.6" free of exponent notation, so they compare as plain strings.
     */
    private fun available(wallet: String, currency: String) = server.exchange.balances(email, wallet)[currency]?.available?.toPlainString()

    private fun openDeposit(currency: String) {
        tap(R.id.btnDeposit)
        waitForScreen(SelectDepositCurrencyFragment::class.java)
        tapRow(R.id.rvCurrencies, R.id.tvShortName, currency)
        waitForScreen(DepositFragment::class.java)
    }

    /**
     * Requires the account screen to be shown. It credits 1 of the currency and waits until the
     * app's cached balance reads "1" before opening the withdrawal.
     */
    private fun openWithdraw(currency: String) {
        credit(currency, "1")
        waitFor("the balance") { RXCache.getBalance(currency)?.available == "1" }
        tap(R.id.btnWithdraw)
        waitForScreen(SelectCurrencyWithdrawFragment::class.java)
        tapRow(R.id.rvWithdrawCurrencies, R.id.tvShortName, currency)
        waitForScreen(WithdrawFragment::class.java)
        // The amount field opens filled with the whole available balance of 1.
        assertEquals("1", text(R.id.amount_edit))
    }

    @Test
    fun depositShowsTheAddressWithItsQrANewAddressReplacesItAndADepositToItReachesTheBalance() {
        openDeposit("BTC")

        // The address arrives after the screen opens. The server holds exactly one address for the
        // account, and that is the one shown.
        waitFor("the address") { text(R.id.tv_deposit_address).isNotEmpty() }
        val address = server.exchange.depositAddresses(email, "BTC").single().address
        assertEquals(address, text(R.id.tv_deposit_address))
        val qr = (view<ImageView>(R.id.qr_image).drawable as BitmapDrawable).bitmap
        // The bitmap's ARGB pixels are copied into an array so ZXing can read them. `PURE_BARCODE`
        // tells the reader the image holds only the code, without a border search.
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        val decoded = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels))), mapOf(DecodeHintType.PURE_BARCODE to true))
        // The QR carries the address as a "bitcoin:" URI, not the bare address.
        assertEquals("bitcoin:$address", decoded.text)

        // A refused new address leaves the button to try again.
        server.exchange.setDepositsEnabled("BTC", false)
        // The refusal arrives as a toast with the server's message. Afterwards the button is still
        // clickable, which is what lets the second tap below run once deposits are enabled again.
        tap(R.id.btn_deposit_create_new)
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "Deposits of BTC are paused" }
        assertTrue(view<View>(R.id.btn_deposit_create_new).isClickable)
        server.exchange.setDepositsEnabled("BTC", true)
        tap(R.id.btn_deposit_create_new)
        waitFor("the new address") { text(R.id.tv_deposit_address) != address }
        // The server now holds two addresses, and the newest is expected first in its list.
        val newAddress = server.exchange.depositAddresses(email, "BTC").first().address
        assertEquals(newAddress, text(R.id.tv_deposit_address))

        // 0.5 is paid to the new address. Back on the account screen, the balance list is exactly
        // one row: BTC with 0.5 in the main column.
        server.exchange.deposit("BTC", newAddress, BigDecimal("0.5"))
        Navigation.goBackTo(AccountFragment::class.java)
        waitForScreen(AccountFragment::class.java)
        waitFor("the deposit in the balances") {
            rows(R.id.rvBalances, R.id.tvCurrency, R.id.tvMain) == listOf(listOf("BTC", "0.5"))
        }
    }

    @Test
    fun anAddressRequestThatLeavingTheAppCancelledIsMadeAgainOnReturn() {
        // The exchange answers only once the app has gone to the background.
        server.exchange.atomically {
            // Inside `atomically`, the screen opens and sends its address request, and the
            // activity is paused and stopped before any answer is processed.
            openDeposit("BTC")
            controller.pause().stop()
        }
        // Resuming must send the request again for the address to appear. `single()` then shows
        // that only one address exists at the server.
        controller.start().resume()
        waitFor("the address") { text(R.id.tv_deposit_address).isNotEmpty() }
        assertEquals(server.exchange.depositAddresses(email, "BTC").single().address, text(R.id.tv_deposit_address))
    }

    @Test
    fun aCurrencyWithAPaymentIdShowsItAndKeepsTheAddressBehindShow() {
        openDeposit("XRP")

        // For XRP, the payment id is shown with the label "Destination tag". The address stays
        // hidden until the show button is tapped, and then it matches the one the server holds.
        waitFor("the payment id") { text(R.id.tv_deposit_payment_id).isNotEmpty() }
        val deposit = server.exchange.depositAddresses(email, "XRP").single()
        assertEquals(deposit.paymentId, text(R.id.tv_deposit_payment_id))
        assertEquals("Destination tag", text(R.id.tv_deposit_payment_id_label))
        assertEquals(View.GONE, view<View>(R.id.tv_deposit_address).visibility)
        tap(R.id.btn_deposit_copy_show_address)
        assertEquals(View.VISIBLE, view<View>(R.id.tv_deposit_address).visibility)
        assertEquals(deposit.address, text(R.id.tv_deposit_address))
    }

    @Test
    fun aWithdrawalAboveTheBalanceOrToABadAddressIsRefusedWithItsMessageAndOneThatCannotBeSentFails() {
        openWithdraw("BTC")

        // The same 42-character address later passes in the successful withdrawal test, so here
        // only the amount is at fault.
        view<EditText>(R.id.address_edit).setText("bc1q" + "q".repeat(38))
        view<EditText>(R.id.amount_edit).setText("2")
        // An amount of 2 against a balance of 1 is caught on the screen: the error shows and the
        // button is disabled, with no request sent.
        assertEquals(View.VISIBLE, view<View>(R.id.tv_withdraw_amount_error).visibility)
        assertFalse(view<View>(R.id.withdraw).isEnabled)

        // This time the amount fits, so the request goes out and the server's refusal text comes
        // back as a toast. The balance stays at 1.
        view<EditText>(R.id.address_edit).setText("1BadAddress")
        view<EditText>(R.id.amount_edit).setText("0.4")
        tap(R.id.withdraw)
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "Invalid BTC address" }
        assertEquals("1", available(Wallets.MAIN, "BTC"))

        view<EditText>(R.id.address_edit).setText("bc1q" + "q".repeat(38))
        // The server is shut down as the last step, so the same request now fails outright and the
        // generic failure toast is shown.
        server.shutdown()
        tap(R.id.withdraw)
        waitFor("the failure") { ShadowToast.getTextOfLatestToast() == "The withdrawal failed" }
    }

    @Test
    fun afterADeniedCameraTheQrIconSaysWhyAndAsksAgainAndTheGrantOpensTheScanner() {
        openWithdraw("BTC")
        val activity = controller.get()
        // With the rationale flag set, tapping the QR icon shows a snackbar explaining why the
        // camera is needed. Its action asks for the camera permission alone.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)

        tap(R.id.qr_fill)
        tap(activity.findViewById<View>(com.google.android.material.R.id.snackbar_action))
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())

        // The grant is recorded on the application, and the answer is delivered by calling
        // `onRequestPermissionsResult` directly with the recorded request code. Only then does the
        // scanner open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        waitForScreen(QRWithdrawFragment::class.java)
    }

    @Test
    fun aWithdrawalWithinTheBalanceLowersItAndOpensTheHistory() {
        openWithdraw("BTC")
        // The fee line reads as the "fee" string, a space, then "0.0005 BTC". The prefix is
        // removed so that only the amount is compared.
        assertEquals("0.0005 BTC", text(R.id.tv_withdraw_fee).removePrefix(Navigation.getCurrentFragment()!!.getString(R.string.fee) + " "))

        view<EditText>(R.id.address_edit).setText("bc1q" + "q".repeat(38))
        view<EditText>(R.id.amount_edit).setText("0.4")
        // The receive field is the amount less the fee: 0.4 − 0.0005 = 0.3995.
        assertEquals("0.3995", text(R.id.wthdrw_receive_et))
        tap(R.id.withdraw)

        waitFor("the success dialog") { ShadowDialog.getLatestDialog() is WithdrawSuccessDialog }
        // 1 − 0.4 = 0.6, so the fee comes out of the 0.4 rather than being taken from the balance
        // on top.
        assertEquals("0.6", available(Wallets.MAIN, "BTC"))
        // The success dialog's history button opens the history, where the withdrawal is the only
        // row, showing "Withdraw" with "0.4 BTC".
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnHistory))
        waitForScreen(HistoryFragment::class.java)
        waitFor("the withdrawal") { rows(R.id.rvHistory, R.id.tvSide).isNotEmpty() }
        assertEquals(listOf(listOf("Withdraw", "0.4 BTC")), rows(R.id.rvHistory, R.id.tvSide, R.id.tvAmount))
    }

    @Test
    fun theTransferListLeavesTheBep20UsdtOutAlsoWhenSearched() {
        credit("USDT", "10")
        credit("USDTBSC", "5")
        // Waits for the USDTBSC entry in particular, so the list is built with both USDT kinds
        // known.
        waitFor("the balances") { RXCache.getBalance("USDTBSC") != null }
        tap(R.id.btnTransfer)
        waitForScreen(SelectCurrencyTransferFragment::class.java)
        // `rows` is called only to lay the list out. Each row's tag is then read as the currency
        // it stands for, since the shown title could match either USDT.
        fun listed(): List<String> {
            rows(R.id.rvSelectCurrency, R.id.tvAccountTitle)
            return view<RecyclerView>(R.id.rvSelectCurrency).let { list -> (0 until list.childCount).map { list.getChildAt(it).tag.toString() } }
        }
        assertEquals(listOf("USDT"), listed())

        // Searching "USDT" matches both codes by their text, yet only one is listed, and clearing
        // the search leaves the same single entry.
        view<EditText>(R.id.etSearch).setText("USDT")
        assertEquals(listOf("USDT"), listed())
        view<EditText>(R.id.etSearch).setText("")
        assertEquals(listOf("USDT"), listed())
    }

    @Test
    fun aTransferMovesTheAmountFromTheMainAccountIntoTheSpotAccount() {
        credit("USDT", "100")
        // The account screen starts with no rows, so this waits for the credit before tapping the
        // USDT row.
        waitFor("the balances") { rows(R.id.rvBalances, R.id.tvCurrency).isNotEmpty() }
        tapRow(R.id.rvBalances, R.id.tvCurrency, "USDT")
        waitForScreen(CurrencyDetailFragment::class.java)
        waitFor("the main balance") { text(R.id.tvMainBalance) == "100" }
        tap(R.id.btnTransfer)
        waitForScreen(TransferFragment::class.java)
        // From a currency's detail, the transfer opens with Main as the source and Spot as the
        // destination.
        waitFor("the accounts") { text(R.id.tvSourceTitle) == "Main" && text(R.id.tvDestinationTitle) == "Spot" }

        // 150 is more than the 100 in Main, so the server refuses it and nothing moves.
        view<EditText>(R.id.etTransferAmount).setText("150")
        tap(R.id.btnTransfer)
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "Insufficient funds" }

        view<EditText>(R.id.etTransferAmount).setText("40")
        tap(R.id.btnTransfer)
        waitFor("the transfer") { ShadowDialog.getLatestDialog() is TransferToTradingSuccessDialog }
        // 40 of the 100 moves: Main keeps 60 and Spot gets 40. The screen's balance lines are then
        // awaited in the form "60 USDT" and "40 USDT".
        assertEquals("60", available(Wallets.MAIN, "USDT"))
        assertEquals("40", available(Wallets.SPOT, "USDT"))
        waitFor("the balances after the transfer") { text(R.id.tvSourceBalance) == "60 USDT" && text(R.id.tvDestinationBalance) == "40 USDT" }
    }
}
