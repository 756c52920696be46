/*
 * Runs log-in, sign-up, two-factor, password recovery and access-token renewal through their
 * screens under Robolectric against the test server. launch starts MainActivity. The helpers act
 * on Navigation's current fragment: they type into and tap its views and wait until a screen of a
 * given class is on top. Accounts are made on the server with register and confirm. Success is
 * judged by the active flow returning to HOME, by the server's request counts and by the tokens
 * kept in Settings.
 */
package mob.exchange.tech.conn.ui.fragments.auth

import android.view.View
import android.widget.EditText
import android.widget.TextView
import exchange.stub.Grant
import exchange.stub.Totp
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.StandInTest
import mob.exchange.tech.conn.data.network.sockets.datasource.SocketLoginListener
import mob.exchange.tech.conn.data.storage.hawk.Settings
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.navigation.NavigationFragment
import mob.exchange.tech.conn.navigation.flow.FlowTag
import mob.exchange.tech.conn.ui.MainActivity
import mob.exchange.tech.conn.ui.fragments.auth.login_signup.LoginRegFragment
import mob.exchange.tech.conn.ui.fragments.auth.login_signup.login.LoginFragment
import mob.exchange.tech.conn.ui.fragments.auth.login_signup.signup.verify.RegistrationVerificationFragment
import mob.exchange.tech.conn.ui.fragments.auth.otp.login.LoginOtpFragment
import mob.exchange.tech.conn.ui.fragments.auth.password.change.ChangePasswordFragment
import mob.exchange.tech.conn.ui.fragments.auth.password.recovery.new_password.RecoveryNewPasswordFragment
import mob.exchange.tech.conn.ui.fragments.auth.password.recovery.resend.RecoveryConfirmationFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthTest : StandInTest() {

    /** The screen that opens the password change. */
    class Screen : NavigationFragment()

    private val email = "trader@example.com"

    @Before
    fun launch() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /**
     * This throws if nothing is current. Every helper goes through it, so each one touches only
     * the top screen.
     */
    private val screen: NavigationFragment get() = Navigation.getCurrentFragment()!!

    private fun <V : View> view(id: Int): V = screen.requireView().findViewById(id)

    private fun type(id: Int, text: String) = view<EditText>(id).setText(text)

    private fun tap(id: Int) {
        view<View>(id).performClick()
        waitFor("the tap") { true }
    }

    private fun waitForScreen(type: Class<*>) = waitFor(type.simpleName) { type.isInstance(Navigation.getCurrentFragment()) }

    private fun openLogin() {
        // Opened in the LOGIN flow, then the login button leads on to LoginFragment.
        Navigation.goForward(LoginRegFragment(), FlowTag.LOGIN)
        waitForScreen(LoginRegFragment::class.java)
        tap(R.id.btn_login)
        waitForScreen(LoginFragment::class.java)
    }

    private fun logIn(password: String) {
        type(R.id.et_email, email)
        type(R.id.et_password, password)
        tap(R.id.btn_login)
    }

    /**
     * Reaching HOME again means the login flow has finished.
     */
    private fun waitForHome() = waitFor("the app back where it was") { Navigation.getActiveFlow() == FlowTag.HOME }

    private fun account(password: String = "password-1") {
        server.accounts.register(email, password)
        // The last token the server issued for the address confirms the new account.
        server.accounts.confirm(server.accounts.lastToken(email)!!)
    }

    @Test
    fun signUpConfirmTheEmailAndLogIn() {
        // The test observer is made before sign-up, so it records every login result the flow
        // emits. A single true means exactly one successful login.
        val logins = KoinContextHandler.get().get<SocketLoginListener>().loginResult.test()
        Navigation.goForward(LoginRegFragment(), FlowTag.LOGIN)
        waitForScreen(LoginRegFragment::class.java)
        tap(R.id.btn_signup)
        type(R.id.et_email, email)
        type(R.id.et_password, "password-1")
        tap(R.id.btn_signup)
        waitForScreen(RegistrationVerificationFragment::class.java)

        // The confirmation token is taken from the server rather than typed from an e-mail.
        type(R.id.et_token, server.accounts.lastToken(email)!!)
        tap(R.id.btn_confirm)

        waitForHome()
        assertEquals(listOf(true), logins.values())
        // The publicKey and privateKey stored in Settings must pass the server's checkKeys.
        assertTrue(server.accounts.checkKeys(Settings.publicKey(), Settings.privateKey()))
    }

    @Test
    fun aWrongPasswordShowsTheServersErrorAndStaysOnTheScreen() {
        account()
        openLogin()

        logIn("password-2")

        waitFor("the error") { view<TextView>(R.id.tv_error).text.isNotEmpty() }
        // The message shown is the server's text, not a string resource.
        assertEquals("Wrong e-mail or password", view<TextView>(R.id.tv_error).text.toString())
        assertTrue(screen is LoginFragment)
    }

    @Test
    fun anEmptyEmailIsRefusedWithoutARequest() {
        openLogin()
        type(R.id.et_password, "password-1")

        tap(R.id.btn_login)

        // The empty e-mail is refused on the client: auth_empty_email is shown and the server
        // counts no login request.
        assertEquals(screen.getString(R.string.auth_empty_email), view<TextView>(R.id.tv_error).text.toString())
        assertEquals(0, server.requests("POST /account/auth/login"))
    }

    @Test
    fun withTwoFactorOnTheCodeCompletesTheLogin() {
        account()
        // enableOtp returns the secret, and Totp.code turns it into the code for the current time.
        val secret = server.accounts.enableOtp(email)
        openLogin()
        logIn("password-1")
        waitForScreen(LoginOtpFragment::class.java)

        type(R.id.et_code, Totp.code(secret, System.currentTimeMillis()))
        tap(R.id.btn_confirm)

        waitForHome()
    }

    @Test
    fun recoverySetsANewPasswordThatThenLogsIn() {
        account()
        openLogin()
        // Recovery goes e-mail, then the server's token, then the new password, and ends back on
        // LoginFragment.
        tap(R.id.btn_forgot_password)
        type(R.id.et_email, email)
        tap(R.id.btn_send)
        waitForScreen(RecoveryConfirmationFragment::class.java)
        type(R.id.et_token, server.accounts.lastToken(email)!!)
        tap(R.id.btn_confirm)
        waitForScreen(RecoveryNewPasswordFragment::class.java)
        type(R.id.et_password, "password-2")
        tap(R.id.btn_save)
        waitForScreen(LoginFragment::class.java)

        logIn("password-2")

        waitForHome()
    }

    @Test
    fun anExpiredAccessTokenIsRenewedAndTheRequestGoesThrough() {
        account()
        // Logs in on the server directly and stores the grant in Settings, so the app holds a
        // session without going through the login screens.
        val grant = server.accounts.login(email, "password-1") as Grant
        Settings.accessToken = grant.accessToken
        Settings.session = grant.session
        // The stored access token is now expired, so the save must go through one session refresh
        // and store a new access token.
        server.accounts.expireAccessTokens()
        // Screen sits under ChangePasswordFragment, so a successful save has a screen to return
        // to.
        Navigation.goForward(Screen())
        Navigation.goForward(ChangePasswordFragment())
        waitForScreen(ChangePasswordFragment::class.java)

        type(R.id.et_old_password, "password-1")
        type(R.id.et_new_password, "password-2")
        tap(R.id.btn_save)

        // Returning to Screen means the password change went through.
        waitForScreen(Screen::class.java)
        assertEquals(1, server.requests("POST /account/session/refresh"))
        assertNotEquals(grant.accessToken, Settings.accessToken)
        server.accounts.login(email, "password-2")
    }
}
