/*
 * Walks through creating, requiring and deleting two-factor entries under Robolectric against the
 * test server. Each test logs in by storing a server grant in Settings, opens TwoFaListFragment
 * and reads the tv_status texts of its list. The creation steps live inside
 * OtpCreateRootFragment's child manager, so screen looks there first. Codes are made locally by
 * totp from a secret that the screen or the server gives, and wrongCode picks one that matches no
 * accepted time step.
 */
package mob.exchange.tech.conn.ui.fragments.auth.otp

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import exchange.stub.Grant
import java.nio.ByteBuffer
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.StandInTest
import mob.exchange.tech.conn.data.storage.hawk.Settings
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.navigation.flow.FlowTag
import mob.exchange.tech.conn.ui.MainActivity
import mob.exchange.tech.conn.ui.fragments.auth.login_signup.LoginRegFragment
import mob.exchange.tech.conn.ui.fragments.auth.login_signup.login.LoginFragment
import mob.exchange.tech.conn.ui.fragments.auth.otp.create.OtpCreateRootFragment
import mob.exchange.tech.conn.ui.fragments.auth.otp.create.backup_code.OtpBackupCodeFragment
import mob.exchange.tech.conn.ui.fragments.auth.otp.create.confirm_saving.OtpConfirmSavingFragment
import mob.exchange.tech.conn.ui.fragments.auth.otp.create.decription.OtpDescriptionFragment
import mob.exchange.tech.conn.ui.fragments.auth.otp.create.saving.OtpSavingFragment
import mob.exchange.tech.conn.ui.fragments.auth.otp.create.verification.OtpVerificationFragment
import mob.exchange.tech.conn.ui.fragments.auth.otp.login.LoginOtpFragment
import mob.exchange.tech.conn.ui.fragments.auth.otp.manage.TwoFaListFragment
import mob.exchange.tech.conn.ui.fragments.auth.otp.manage.confirm.ConfirmDeleteOtpFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class TwoFaTest : StandInTest() {

    private val email = "trader@example.com"
    private val password = "password-1"

    /**
     * Kept so the first test can recreate the activity partway through creation.
     */
    private lateinit var controller: ActivityController<MainActivity>

    @Before
    fun launch() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /** The top screen, or the current step of the creation flow. */
    private val screen get() = Navigation.getCurrentFragment()!!.let {
        (it as? OtpCreateRootFragment)?.childFragmentManager?.findFragmentById(R.id.navigation_root) ?: it
    }

    private fun <V : View> view(id: Int): V = screen.requireView().findViewById(id)

    private fun type(id: Int, text: String) = view<EditText>(id).setText(text)

    private fun tap(id: Int) {
        view<View>(id).performClick()
        waitFor("the tap") { true }
    }

    /**
     * isResumed is also required, so a step that exists but is not yet resumed, as right after
     * recreate, does not count.
     */
    private fun waitForScreen(type: Class<*>) = waitFor(type.simpleName) { type.isInstance(screen) && screen.isResumed }

    private fun statuses() = view<RecyclerView>(R.id.rv_otp).let { list ->
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_status).text.toString() }
    }

    /** A confirmed account, logged in. */
    private fun logIn() {
        server.accounts.register(email, password)
        server.accounts.confirm(server.accounts.lastToken(email)!!)
        // The cast fails if the server answers the login with anything but a Grant.
        val grant = server.accounts.login(email, password) as Grant
        Settings.accessToken = grant.accessToken
        Settings.session = grant.session
    }

    /** Opens the list as Settings does. */
    private fun openList() {
        Navigation.goForward(TwoFaListFragment())
        waitForScreen(TwoFaListFragment::class.java)
    }

    @Test
    fun creatingWithTheAuthenticatorsCodeTurnsTwoFactorOnAndTheLoginAsksForIt() {
        logIn()
        openList()
        tap(R.id.btn_create)
        waitForScreen(OtpDescriptionFragment::class.java)
        tap(R.id.btn_next)
        waitForScreen(OtpBackupCodeFragment::class.java)
        // The backup code shown is the secret that the codes are computed from later in this test.
        val secret = view<TextView>(R.id.tv_backup_code).text.toString()
        tap(R.id.btn_next)
        waitForScreen(OtpSavingFragment::class.java)
        // The tap starts an activity with a store link, read back from the shadowed application's
        // next started activity.
        tap(R.id.ga_view)
        assertEquals("market://details?id=com.google.android.apps.authenticator2",
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
        // A rotation keeps the step.
        controller.recreate()
        waitForScreen(OtpSavingFragment::class.java)
        tap(R.id.btn_next)
        waitForScreen(OtpConfirmSavingFragment::class.java)
        type(R.id.et_backup_code, secret)
        tap(R.id.btn_confirm)
        waitForScreen(OtpVerificationFragment::class.java)
        // Verification takes the server's latest token for the address and a code. A wrong code
        // must first show "Wrong code" while the screen stays open.
        type(R.id.et_token, server.accounts.lastToken(email)!!)
        type(R.id.et_code, wrongCode(secret))
        tap(R.id.btn_confirm)
        waitFor("the error") { view<TextView>(R.id.tv_error).text.toString() == "Wrong code" }

        type(R.id.et_code, totp(secret))
        tap(R.id.btn_confirm)

        waitForScreen(TwoFaListFragment::class.java)
        waitFor("the active entry") { statuses() == listOf(screen.getString(R.string.active)) }
        // With two-factor on, a fresh login stops at LoginOtpFragment until a current code is
        // given.
        Navigation.goForward(LoginRegFragment(), FlowTag.LOGIN)
        waitForScreen(LoginRegFragment::class.java)
        tap(R.id.btn_login)
        waitForScreen(LoginFragment::class.java)
        type(R.id.et_email, email)
        type(R.id.et_password, password)
        tap(R.id.btn_login)
        waitForScreen(LoginOtpFragment::class.java)
        type(R.id.et_code, totp(secret))
        tap(R.id.btn_confirm)
        waitFor("the login") { Navigation.getActiveFlow() == FlowTag.HOME }
    }

    @Test
    fun aFurtherEntryAsksForTheCurrentCode() {
        logIn()
        // An entry already exists, so the first create is refused. After the current code is
        // entered, creation goes on with a new secret.
        val secret = server.accounts.enableOtp(email)
        openList()
        waitFor("the list") { statuses().size == 1 }

        tap(R.id.btn_create)
        waitFor("the refusal") { view<TextView>(R.id.tv_error).text.toString() == screen.getString(R.string.otp_create_refused) }
        type(R.id.et_code, totp(secret))
        tap(R.id.btn_create)

        waitForScreen(OtpBackupCodeFragment::class.java)
        assertNotEquals(secret, view<TextView>(R.id.tv_backup_code).text.toString())
    }

    @Test
    fun deletingWithAValidCodeRemovesTheEntry() {
        logIn()
        val secret = server.accounts.enableOtp(email)
        openList()
        waitFor("the list") { statuses().size == 1 }

        // The delete button is tapped directly on the first row, since the list was seen to hold
        // exactly one.
        view<RecyclerView>(R.id.rv_otp).getChildAt(0).findViewById<View>(R.id.btn_delete).performClick()
        waitForScreen(ConfirmDeleteOtpFragment::class.java)
        type(R.id.et_code, totp(secret))
        tap(R.id.btn_confirm)

        waitForScreen(TwoFaListFragment::class.java)
        waitFor("the empty list") { statuses().isEmpty() }
    }

    /** RFC 6238: HMAC-SHA1 over the 30-second step, 6 digits, from the base32 [secret]. */
    private fun totp(secret: String, timeMs: Long = System.currentTimeMillis()): String {
        val alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"
        // Each character becomes its alphabet index as 5 binary digits; for example, C is index 2,
        // giving 00010.
        val bits = secret.map { alphabet.indexOf(it).toString(2).padStart(5, '0') }.joinToString("")
        // The bits are regrouped into bytes, and trailing bits that do not fill a byte are
        // dropped. For example, 16 characters give 80 bits, which make a 10-byte key.
        val key = bits.chunked(8).filter { it.length == 8 }.map { it.toInt(2).toByte() }.toByteArray()
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(key, "HmacSHA1")) }
        // The counter is the number of 30-second steps since the epoch, as an 8-byte big-endian
        // long. At 65 000 ms it is 2.
        val hash = mac.doFinal(ByteBuffer.allocate(8).putLong(timeMs / 30_000).array())
        // The low 4 bits of the last of the 20 hash bytes pick where 4 bytes are read, at an
        // offset from 0 to 15.
        val offset = hash[19].toInt() and 0xf
        // Clearing the top bit makes the value positive, and the last six decimal digits are kept
        // with leading zeros. So 1234567890 gives 567890, and 42 gives 000042.
        return ((ByteBuffer.wrap(hash, offset, 4).int and 0x7fffffff) % 1_000_000).toString().padStart(6, '0')
    }

    /** A code that none of the steps the server accepts gives. */
    private fun wrongCode(secret: String): String {
        val now = System.currentTimeMillis()
        // The codes for the previous, current and next step all count as valid, so the wrong code
        // must differ from all three.
        val valid = (-1..1).map { totp(secret, now + it * 30_000) }
        // Tries 000000 through 999999 in steps of 111111. There are ten candidates and at most
        // three valid codes, so first always finds one.
        return (0..9).map { "$it".repeat(6) }.first { it !in valid }
    }
}
