/*
 * Robolectric tests of the settings screen reached from the account tab, and of what it leads to:
 * PIN set, change, unlock and lockout, logout, the KYC link and the language choice. Where a test
 * needs a logged-in user, logIn stores the server's grant in Settings before launch, so the app
 * starts logged in. Helpers look up views on whatever fragment Navigation currently shows and
 * advance the main looper after taps so posted work runs. A restart is simulated by destroying the
 * activity controller and launching a new one.
 */
package mob.exchange.tech.conn.ui.fragments.home.view.settings

import android.app.AlertDialog
import android.content.ComponentName
import android.os.Bundle
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import exchange.stub.AccountException
import exchange.stub.Grant
import java.time.Duration
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.StandInTest
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.data.storage.hawk.Settings
import mob.exchange.tech.conn.domain.models.common.TAG
import mob.exchange.tech.conn.domain.models.common.single_event.SingleEvent
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.navigation.flow.FlowTag
import mob.exchange.tech.conn.ui.MainActivity
import mob.exchange.tech.conn.ui.fragments.account.AccountFragment
import mob.exchange.tech.conn.ui.fragments.auth.pin.PinFragment
import mob.exchange.tech.conn.utils.language.Language
import mob.exchange.tech.conn.utils.language.LanguageHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Settings, opened from the account screen, and the PIN screens it leads to. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest : StandInTest() {

    private lateinit var activity: MainActivity

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The !! throws if Navigation shows no fragment yet.
     */
    private val screen get() = Navigation.getCurrentFragment()!!

    /**
     * The generic cast is unchecked, so a wrong view type fails only where the caller uses it.
     */
    private fun <V : View> view(id: Int): V = screen.requireView().findViewById(id)

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().also { activity = it.get() }

    private fun idle(ms: Long) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun tap(id: Int) {
        view<View>(id).performClick()
        // 100 ms lets click handlers posted to the main looper run before the next step.
        idle(100)
    }

    /**
     * Waits for both the fragment type and a created view.
     */
    private fun waitForScreen(type: Class<*>) = waitFor(type.simpleName) { type.isInstance(screen) && screen.view != null }

    /**
     * Registers, confirms with the emailed token and logs in. Writing the token and session into
     * Settings is what makes the next launch start logged in.
     */
    private fun logIn(): Grant {
        server.accounts.register("trader@example.com", "password-1")
        server.accounts.confirm(server.accounts.lastToken("trader@example.com")!!)
        // Any result from login other than a Grant throws ClassCastException here.
        return (server.accounts.login("trader@example.com", "password-1") as Grant).also {
            Settings.accessToken = it.accessToken
            Settings.session = it.session
        }
    }

    private fun openSettings() {
        activity.findViewById<View>(R.id.navigation_account).performClick()
        waitFor("the account flow") { screen.view != null }
        // The settings button is tapped only when the tab lands on AccountFragment. Any other
        // first screen is expected to be settings already.
        if (screen is AccountFragment) tap(R.id.btnSettings)
        waitForScreen(SettingsFragment::class.java)
    }

    /** Taps the digits of [pin] on the PIN keyboard, then lets its 500 ms reset run. */
    private fun enter(pin: String) {
        // Each key is a FrameLayout whose first child is a Button, and it is found by the button's
        // text.
        pin.forEach { digit ->
            view<ConstraintLayout>(R.id.keyboard_layout).children
                .first { ((it as? FrameLayout)?.getChildAt(0) as? Button)?.text == digit.toString() }.performClick()
        }
        idle(600)
    }

    private fun label() = view<TextView>(R.id.pin_tw).text.toString()

    private fun waitForHome() = waitFor("home") { Navigation.getActiveFlow() == FlowTag.HOME }

    @Test
    fun aPinSetInTheSettingsUnlocksTheAppAfterARestartWithFingerprintOn() {
        logIn()
        val controller = launch()
        openSettings()
        tap(R.id.btn_change_pin_settings)
        waitForScreen(PinFragment::class.java)
        // With no PIN stored, the screen asks for a new PIN and then asks again. A matching pair
        // saves it and returns home.
        assertEquals(app.getString(R.string.pin_request), label())
        enter("1234")
        assertEquals(app.getString(R.string.pin_repeat), label())
        enter("1234")
        waitForHome()
        openSettings()
        // Turning this switch on enables fingerprint unlock in Settings.
        tap(R.id.sw_menu_toggle)
        assertTrue(Settings.touchIdEnabled())

        controller.pause().stop().destroy()
        launch()

        waitForScreen(PinFragment::class.java)
        // After the restart, the stored PIN makes the start open the unlock screen.
        assertEquals(app.getString(R.string.pin_common), label())
        assertTrue(view<View>(R.id.pin_confirm).isShown)
        // The fingerprint prompt is up but gets no fingerprint here; the PIN is its fallback.
        assertNotNull(screen.childFragmentManager.findFragmentByTag("androidx.biometric.BiometricFragment"))
        enter("1234")
        waitForHome()
    }

    @Test
    fun aThirdWrongPinEvenAfterReopeningLocksTheKeyboardUntilTheTimerRunsOut() {
        logIn()
        Settings.setPin("1234")
        // Robolectric binds a service by handing the connection the binder registered for it.
        val timer = Robolectric.buildService(PinFragment.Timer::class.java).create()
        // The service is created here, but its countdown only runs once timer.bind() is called.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PinFragment.Timer::class.java), timer.get().binder)
        val controller = launch()
        waitForScreen(PinFragment::class.java)

        repeat(2) { enter("1111") }
        // Leaving and reopening the screen keeps the count.
        controller.pause().stop().destroy()
        launch()
        waitForScreen(PinFragment::class.java)
        // The third wrong PIN, counted across the restart, starts the lockout and stores its time.
        enter("1111")
        assertNotNull("the lockout", Settings.getIncorrectPinTime())
        timer.bind()
        idle(1000)

        val countdown = view<LinearLayout>(R.id.pin_dots).getChildAt(0) as TextView
        // The exact second depends on timing, so any countdown value from 0 to 60 is accepted.
        assertTrue(countdown.text.toString(), (0..60).any { countdown.text == app.getString(R.string.pin_tries_over, it) })
        // A correct PIN during the lockout is ignored and the screen stays.
        enter("1234")
        assertTrue(screen is PinFragment)
        idle(60_000)
        // Once the 60 s have passed, the four digit dots replace the countdown text.
        assertEquals(4, view<LinearLayout>(R.id.pin_dots).children.count { it is ConstraintLayout })
        enter("1234")
        waitForHome()
    }

    @Test
    fun thePinIsChangedWithTheOldOneAndTurnedOff() {
        logIn()
        launch()
        // The PIN is stored after launch, so this start has already passed without asking for it.
        Settings.setPin("1234")
        openSettings()
        tap(R.id.btn_change_pin_settings)
        waitForScreen(PinFragment::class.java)
        // With a PIN stored, the old one is asked for first. The new one is then entered twice.
        assertEquals(app.getString(R.string.pin_old), label())
        enter("1234")
        enter("5678")
        enter("5678")
        waitForHome()
        assertTrue(Settings.checkPin("5678"))

        // PIN_ENABLED set to false opens the screen in turn-off mode, where the correct PIN clears
        // the stored one.
        Navigation.goForward(PinFragment().apply { arguments = Bundle().apply { putBoolean(TAG.PIN_ENABLED.tag, false) } }, FlowTag.LOGIN)
        waitForScreen(PinFragment::class.java)
        enter("5678")
        assertNull(Settings.getPin())
    }

    @Test
    fun logoutEndsTheSessionAndLeavesTheAppLoggedOut() {
        val grant = logIn()
        launch()
        openSettings()

        tap(R.id.btn_logout_settings)
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        waitForHome()
        assertFalse(Settings.isLoggedIn())
        // Exactly one logout call reached the server.
        assertEquals(1, server.requests("POST /account/session/logout"))
        // Refreshing with the old session now fails, so the server-side session is over.
        assertTrue(runCatching { server.accounts.refresh(grant.session, null) }.exceptionOrNull() is AccountException)
        openSettings()
        // When logged out, the logout button reads as a log-in entry.
        assertEquals(app.getString(R.string.log_in_from_settings), view<Button>(R.id.btn_logout_settings).text.toString())
        assertFalse(view<View>(R.id.btn_kyc_settings).isShown)
    }

    @Test
    fun aLoggedOutStartShowsNoAccountRows() {
        // What the last run left in memory; the start sets it from the stored session (none).
        RXCache.isLoggedIn.value = SingleEvent(true)
        launch()
        openSettings()

        assertEquals(app.getString(R.string.log_in_from_settings), view<Button>(R.id.btn_logout_settings).text.toString())
        assertFalse(view<View>(R.id.btn_kyc_settings).isShown)
        assertFalse(view<View>(R.id.security_settings).isShown)
    }

    @Test
    fun theKycEntryOpensTheWebPageInThisBuild() {
        logIn()
        launch()
        openSettings()

        tap(R.id.btn_kyc_settings)

        // The entry starts an external view of the KYC URL, and settings stays the current screen.
        assertEquals(app.getString(R.string.url_kyc_generated), shadowOf(activity).nextStartedActivity.dataString)
        assertTrue(screen is SettingsFragment)
    }

    @Test
    fun aChosenLanguageIsStoredAndTranslatesTheScreen() {
        launch()
        openSettings()
        assertEquals("Version 3.2.2", view<TextView>(R.id.tv_build_version).text.toString())

        // This build hides the language row (SettingsFragment: one language); its tap is what runs.
        tap(R.id.btn_language_settings)
        // The item position is the language's index in Language.values(), so the dialog must list
        // every value in that order.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Language.values().indexOf(Language.RUSSIAN))

        // The text is waited for because the screen is rebuilt with the new language.
        waitFor("the translated screen") { screen.view?.findViewById<TextView>(R.id.tv_build_version)?.text == "Версия 3.2.2" }
        assertEquals(Language.RUSSIAN, LanguageHelper.getLanguage())
    }
}
