/*
 * Robolectric tests of the in-app KYC flow, with an account logged in directly on the test server.
 * The first test fills the mobile, person, address and identity steps in turn, checking each
 * refusal and the final pending status. The other tests cover a start load that fails and is
 * repeated, and an expired token that triggers the two-factor question in the middle of a save.
 * Each test launches MainActivity and registers the Gallery provider. The helpers then drive
 * whichever step is showing, through Navigation and the steps root's child fragments, and feed
 * picked photos through Robolectric's content resolver and activity results.
 */
package mob.exchange.tech.conn.ui.fragments.kyc

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.OpenableColumns
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import exchange.stub.Grant
import exchange.stub.Totp
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.StandInTest
import mob.exchange.tech.conn.data.storage.hawk.Settings
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.ui.MainActivity
import mob.exchange.tech.conn.ui.fragments.home.view.settings.SettingsFragment
import mob.exchange.tech.conn.ui.fragments.kyc.select_country.KycSelectCountryDialog
import mob.exchange.tech.conn.ui.fragments.kyc.start.KycStartFragment
import mob.exchange.tech.conn.ui.fragments.kyc.steps.KycStepsRootFragment
import mob.exchange.tech.conn.ui.fragments.kyc.steps.address.KycAddressFragment
import mob.exchange.tech.conn.ui.fragments.kyc.steps.identity.KycIdentityFragment
import mob.exchange.tech.conn.ui.fragments.kyc.steps.identity.KycPhotoChooseDialog
import mob.exchange.tech.conn.ui.fragments.kyc.steps.mobile.KycMobileFragment
import mob.exchange.tech.conn.ui.fragments.kyc.steps.mobile.verify.KycVerifyMobileFragment
import mob.exchange.tech.conn.ui.fragments.kyc.steps.person.KycPersonFragment
import mob.exchange.tech.conn.ui.fragments.kyc.verification.KycVerificationFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class KycTest : StandInTest() {

    /** The device's pictures: their display names (the contents are registered with the resolver). */
    class Gallery : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
        override fun getType(uri: Uri) = "image/png"
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private val email = "trader@example.com"
    private val phone = "+44 7700900123"
    private lateinit var activity: MainActivity

    @Before
    fun launch() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Robolectric.setupContentProvider(Gallery::class.java, "gallery")
    }

    /** The top screen, or the current screen of a step. */
    private val screen: Fragment get() = Navigation.getCurrentFragment()!!.let {
        (it as? KycStepsRootFragment)?.childFragmentManager?.findFragmentById(R.id.navigation_root) ?: it
    }

    private fun <V : View> view(id: Int): V = screen.requireView().findViewById(id)

    private fun type(id: Int, text: String) = view<EditText>(id).setText(text)

    private fun tap(id: Int, on: View = screen.requireView()) {
        on.findViewById<View>(id).performClick()
        waitFor("the tap") { true }
    }

    /**
     * Requires the fragment to be resumed, not only created.
     */
    private fun waitForScreen(type: Class<*>) = waitFor(type.simpleName) { type.isInstance(screen) && screen.isResumed }

    /** A confirmed account, logged in; with [twoFactor], the authenticator's secret. */
    private fun logIn(twoFactor: Boolean = false): String? {
        server.accounts.register(email, "password-1")
        server.accounts.confirm(server.accounts.lastToken(email)!!)
        val grant = server.accounts.login(email, "password-1") as Grant
        Settings.accessToken = grant.accessToken
        Settings.session = grant.session
        // The OTP secret returned by enableOtp is needed later to compute a valid code.
        return if (twoFactor) server.accounts.enableOtp(email) else null
    }

    /** Waits for the start screen with [done] steps marked; then Start/Continue opens [step]. */
    private fun nextStep(step: Class<*>, vararg done: Int) {
        waitForScreen(KycStartFragment::class.java)
        // The record has loaded once containerSteps is visible. Each id in done is the "filled"
        // mark of a finished step.
        waitFor("the record") { view<View>(R.id.containerSteps).isVisible && done.all { view<View>(it).isVisible } }
        tap(R.id.btnStartKyc)
        waitForScreen(step)
    }

    private fun pickCountry(field: Int, name: String) {
        tap(field)
        // single() fails if zero or more than one country dialog is open.
        val picker = screen.childFragmentManager.fragments.filterIsInstance<KycSelectCountryDialog>().single().requireView()
        picker.findViewById<EditText>(R.id.et_search).setText(name)
        // Picks position 0 of the list filtered by the search text, so the name must be the first
        // match.
        picker.findViewById<ListView>(R.id.lv_countries).performItemClick(null, 0, 0)
        waitFor("the country") { true }
    }

    private fun pickPhoto(button: Int, name: String) {
        val image = Uri.parse("content://gallery/$name")
        // A 64x48 bitmap encoded as PNG. These bytes are what the resolver returns when the app
        // opens the URI.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity.contentResolver).registerInputStream(image, ByteArrayInputStream(png.toByteArray()))
        tap(button)
        // The upload button lives in the photo choose dialog, not on the step itself.
        tap(R.id.btnUpload, screen.childFragmentManager.fragments.filterIsInstance<KycPhotoChooseDialog>().single().requireView())
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        // Delivers the image URI as the picker's result, as if the user had chosen it.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(image))
        // The upload is treated as finished once the progress view is hidden.
        waitFor("the upload of $name") { !view<View>(R.id.progress).isVisible }
    }

    @Test
    fun theFilledStepsSendTheRecordToReview() {
        logIn()
        Navigation.goForward(SettingsFragment())
        waitForScreen(SettingsFragment::class.java)
        // Settings' entry in the in-app KYC flavour.
        Navigation.goForward(KycStartFragment())
        nextStep(KycMobileFragment::class.java)
        pickCountry(R.id.tv_country, "United Kingdom")
        type(R.id.et_phone, "7700 900123")
        tap(R.id.btn_send)
        waitForScreen(KycVerifyMobileFragment::class.java)
        val code = server.kyc.lastCode(phone)!!
        // Shifting every digit by one mod 10 gives a code that is wrong at every position, for
        // example 0479 becomes 1580.
        type(R.id.et_code, code.map { '0' + (it - '0' + 1) % 10 }.joinToString(""))
        tap(R.id.btn_confirm)
        waitFor("the refusal") { view<EditText>(R.id.et_code).error == "Verification code is incorrect" }
        type(R.id.et_code, code)
        tap(R.id.btn_confirm)

        nextStep(KycPersonFragment::class.java, R.id.ivMobileFilledStep)
        type(R.id.et_first_name, "Anna")
        type(R.id.et_last_name, "Schmidt")
        type(R.id.et_birthday, "04/15/1990")
        pickCountry(R.id.tv_nationality, "Germany")
        tap(R.id.btn_save)

        nextStep(KycAddressFragment::class.java, R.id.ivMobileFilledStep, R.id.ivPersonFilledStep)
        type(R.id.et_address_1, "Unter den Linden 1")
        type(R.id.et_city, "Berlin")
        // The space and "!" make the postcode invalid. City having no error shows that only the
        // bad field is flagged.
        type(R.id.et_postcode, "10 115 !")
        pickCountry(R.id.tv_country, "Germany")
        tap(R.id.btn_save)
        waitFor("the field error") { view<EditText>(R.id.et_postcode).error != null }
        assertNull(view<EditText>(R.id.et_city).error)
        type(R.id.et_postcode, "10115")
        tap(R.id.btn_save)

        nextStep(KycIdentityFragment::class.java, R.id.ivMobileFilledStep, R.id.ivPersonFilledStep, R.id.ivAddressFilledStep)
        pickPhoto(R.id.btn_selfie, "selfie.png")
        pickPhoto(R.id.btn_identity, "passport.png")
        assertEquals(screen.getString(R.string.kyc_photo_uploaded), view<TextView>(R.id.tv_identity).text.toString())
        pickPhoto(R.id.btn_address, "bill.png")

        // The third photo completes the record, and the flow moves to the verification screen.
        waitForScreen(KycVerificationFragment::class.java)
        waitFor("the status") { view<TextView>(R.id.tv_status).text.toString() == screen.getString(R.string.kyc_status_pending) }
        // Uploaded as the storage keeps it: compressed to JPEG.
        assertEquals(0xFF.toByte(), server.kyc.photos(email, "identity").single()[0])

        activity.onBackPressed()
        waitForScreen(SettingsFragment::class.java)
        Navigation.goForward(KycStartFragment())
        // With the record under review, opening the start again leads straight to verification.
        waitForScreen(KycVerificationFragment::class.java)
    }

    @Test
    fun aFailedLoadRepeatedOffersTheStepsAgain() {
        logIn()
        val token = Settings.accessToken
        // An empty token makes the first load fail, and the failure hides the start button.
        Settings.accessToken = ""
        Navigation.goForward(KycStartFragment())
        waitForScreen(KycStartFragment::class.java)
        waitFor("the refusal") { !view<View>(R.id.btnStartKyc).isVisible }
        Settings.accessToken = token
        // What the two-factor dialog runs once the token is renewed.
        (screen as KycStartFragment).viewModel.repeatRequest()
        waitFor("the record") { view<View>(R.id.containerSteps).isVisible }
        assertTrue(view<View>(R.id.btnStartKyc).isVisible)
    }

    @Test
    fun anExpiredTokenAsksForTheCodeAndTheSaveGoesThrough() {
        val secret = logIn(twoFactor = true)!!
        Navigation.goForward(KycStartFragment())
        nextStep(KycMobileFragment::class.java)
        // Every access token now fails, so the save has to renew the session, which raises the
        // code question.
        server.accounts.expireAccessTokens()
        pickCountry(R.id.tv_country, "United Kingdom")
        type(R.id.et_phone, "7700 900123")
        tap(R.id.btn_send)

        waitFor("the question") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The code is computed from the secret and the current time.
        dialog.findViewById<EditText>(R.id.et_code)!!.setText(Totp.code(secret, System.currentTimeMillis()))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        waitForScreen(KycVerifyMobileFragment::class.java)
        // One refresh and one text message: the save went through exactly once after renewal.
        assertEquals(1, server.requests("POST /account/session/refresh"))
        assertEquals(1, server.kyc.texts.size)
    }
}
