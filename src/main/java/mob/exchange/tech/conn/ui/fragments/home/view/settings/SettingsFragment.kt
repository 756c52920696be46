package mob.exchange.tech.conn.ui.fragments.home.view.settings

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import org.koin.androidx.viewmodel.ext.android.viewModel

import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.data.network.sockets.datasource.NetworkBroadcast
import mob.exchange.tech.conn.data.storage.hawk.Settings
import mob.exchange.tech.conn.domain.common.kycIsInApp
import mob.exchange.tech.conn.domain.models.common.TAG
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.navigation.flow.FlowTag
import mob.exchange.tech.conn.ui.dialogs.LogoutDialog
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation
import mob.exchange.tech.conn.ui.fragments.auth.login_signup.LoginRegFragment
import mob.exchange.tech.conn.ui.fragments.auth.otp.manage.TwoFaListFragment
import mob.exchange.tech.conn.ui.fragments.auth.password.change.ChangePasswordFragment
import mob.exchange.tech.conn.ui.fragments.auth.pin.PinFragment
import mob.exchange.tech.conn.ui.fragments.home.view.settings.language.LanguageDialog
import mob.exchange.tech.conn.ui.fragments.home.view.settings.view.MenuSelectorView
import mob.exchange.tech.conn.ui.fragments.home.view.settings.view.MenuToggleView
import mob.exchange.tech.conn.ui.fragments.kyc.start.KycStartFragment
import mob.exchange.tech.conn.utils.AnalyticsManager
import mob.exchange.tech.conn.utils.HardwareUtils
import mob.exchange.tech.conn.utils.SharedActions
import mob.exchange.tech.conn.utils.extensions.gone
import mob.exchange.tech.conn.utils.extensions.visible
import mob.exchange.tech.conn.utils.language.LanguageHelper

/**
 * Settings screen that wires its menu rows to this fragment as a single click listener and to the
 * touch-ID toggle as its toggle listener, and shows or hides account-only rows depending on login
 * state.
 */
class SettingsFragment : BaseFragmentNavigation(), View.OnClickListener,
    MenuToggleView.ToggleListener {


    /**
     * Supplied through Koin's viewModel delegate; its onLogout stream is observed in onViewCreated
     * and carries the result of the logout started from the confirmation dialog.
     */
    private val viewModel by viewModel<SettingsViewModel>()

    /**
     * Kept after showing so that a repeated tap can check isShowing, and so that logout() can
     * dismiss the dialog once the view model reports back.
     */
    private var logoutDialog: AlertDialog? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The bottom navigation is hidden for as long as this screen is being built and shown.
        setBottomNavigationVisibility(false)
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The language row gets the full name of the current language as its extra text. It is
        // then hidden on the next statement, yet its click handler is still registered below.
        requireView().findViewById<MenuSelectorView>(R.id.btn_language_settings).setExtra(
            LanguageHelper.getLanguage().getFull(requireContext())
        )
        requireView().findViewById<MenuSelectorView>(R.id.btn_language_settings).visibility =
            View.GONE
        // The version text is the localized label followed by a fixed literal, not a value read at
        // runtime.
        requireView().findViewById<TextView>(R.id.tv_build_version).text =
            getString(R.string.build_version) + " 3.2.2"

        // Observed with viewLifecycleOwner, so updates stop when the view is destroyed. Each
        // emission switches the logout button's text and toggles the KYC row and the security
        // block together.
        RXCache.isLoggedIn.observe(viewLifecycleOwner) {
            // The emitted item is a wrapper; a null wrapper or a null value leaves the views
            // exactly as they were.
            it?.value?.let { loggedIn ->
                if (loggedIn) {
                    requireView().findViewById<Button>(R.id.btn_logout_settings)
                        .setText(getString(R.string.log_out))
                    visible(requireView().findViewById<MenuSelectorView>(R.id.btn_kyc_settings))
                    visible(requireView().findViewById<LinearLayout>(R.id.security_settings))
                } else {
                    requireView().findViewById<Button>(R.id.btn_logout_settings)
                        .setText(getString(R.string.log_in_from_settings))
                    gone(requireView().findViewById<MenuSelectorView>(R.id.btn_kyc_settings))
                    gone(requireView().findViewById<LinearLayout>(R.id.security_settings))
                }
            }
        }
        requireView().findViewById<MenuSelectorView>(R.id.btn_change_pin_settings)
            .setOnClickListener(this)
        requireView().findViewById<MenuSelectorView>(R.id.btn_otp).setOnClickListener(this)
        requireView().findViewById<MenuSelectorView>(R.id.btn_change_pass_settings)
            .setOnClickListener(this)
        requireView().findViewById<MenuSelectorView>(R.id.btn_language_settings)
            .setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_logout_settings).setOnClickListener(this)
        requireView().findViewById<MenuSelectorView>(R.id.btn_support_settings).setOnClickListener(
            this)
        requireView().findViewById<MenuSelectorView>(R.id.btn_kyc_settings).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btn_back).setOnClickListener(this)
        // These two lookups use a safe call, so a layout without these rows skips the listener
        // instead of calling it on null.
        requireView().findViewById<MenuSelectorView>(R.id.btn_terms_of_use_settings)
            ?.setOnClickListener(
                this)
        requireView().findViewById<MenuSelectorView>(R.id.btn_fees_and_limits_settings)
            ?.setOnClickListener(
                this)
        requireView().findViewById<MenuSelectorView>(R.id.btn_licenses_settings)
            .setOnClickListener(this)
        // This fragment receives toggle changes through onChanged, which writes straight to
        // Settings.
        requireView().findViewById<MenuToggleView>(R.id.btn_toggle_touch_id).setListener(this)

        // The touch-ID row is shown only when HardwareUtils reports that fingerprint can be used.
        // Otherwise it is gone but still initialized.
        if (HardwareUtils.canUseFingerprint(requireContext())) {
            visible(requireView().findViewById<MenuToggleView>(R.id.btn_toggle_touch_id))
        } else {
            gone(requireView().findViewById<MenuToggleView>(R.id.btn_toggle_touch_id))
        }

        // The toggle starts from the persisted touch-ID flag, so the row reflects the stored value
        // each time the view is created.
        requireView().findViewById<MenuToggleView>(R.id.btn_toggle_touch_id).setChecked(Settings.touchIdEnabled())

        // Every value on onLogout is routed to logout(), whether it is true or false.
        viewModel.onLogout.observe(viewLifecycleOwner, logoutObserver)
    }

    override fun onClick(v: View) {
        // Each branch looks a view up again and compares its id with the clicked view's id.
        // Conditions are evaluated in order until one matches, so a tap on the OTP row runs every
        // earlier lookup first. An unmatched id does nothing.
        when (v.id) {
            requireView().findViewById<TextView>(R.id.btn_back).id -> {
                Navigation.goBack()
            }
            requireView().findViewById<MenuSelectorView>(R.id.btn_language_settings).id -> {
                AnalyticsManager.sendEvent(AnalyticsManager.Event.SettingsMainLanguage)
                LanguageDialog().show(childFragmentManager, "LanguageDialog")

            }
            requireView().findViewById<MenuSelectorView>(R.id.btn_change_pin_settings).id -> {
                AnalyticsManager.sendEvent(AnalyticsManager.Event.SettingsMainChangePin)
                Navigation.goForward(
                    PinFragment().apply {
                        arguments = Bundle().apply {
                            // PIN_REQUEST is true when a PIN is already stored and false when none
                            // exists, which tells PinFragment which case it is in.
                            this.putBoolean(TAG.PIN_REQUEST.tag, Settings.getPin() != null)
                        }
                    }, FlowTag.LOGIN
                )
            }
            requireView().findViewById<MenuSelectorView>(R.id.btn_change_pass_settings).id -> {
                AnalyticsManager.sendEvent(AnalyticsManager.Event.SettingsMainChangePass)
                Navigation.goForward(ChangePasswordFragment())
            }
            requireView().findViewById<MenuSelectorView>(R.id.btn_support_settings).id -> {
                AnalyticsManager.sendEvent(AnalyticsManager.Event.SettingsMainSupport)
                SharedActions.openSupportForm(requireContext())
            }
            requireView().findViewById<MenuSelectorView>(R.id.btn_kyc_settings).id -> {
                AnalyticsManager.sendEvent(AnalyticsManager.Event.SettingsMainKYC)
                goToKyc()
            }
            requireView().findViewById<MenuSelectorView>(R.id.btn_licenses_settings).id -> {
                AnalyticsManager.sendEvent(AnalyticsManager.Event.SettingsMainAbout)
                // AboutFragment receives a single string argument under the key "license".
                Navigation.goForward(AboutFragment().apply {
                    arguments = Bundle().apply {
                        putString("license", "MPAndroidChart")
                    }
                })
            }
            requireView().findViewById<MenuSelectorView>(R.id.btn_terms_of_use_settings).id -> {
                AnalyticsManager.sendEvent(AnalyticsManager.Event.SettingsMainTos)
                SharedActions.openURL(R.string.url_terms_of_use_generated, requireContext())
            }
            requireView().findViewById<MenuSelectorView>(R.id.btn_fees_and_limits_settings).id -> {
                AnalyticsManager.sendEvent(AnalyticsManager.Event.SettingsMainFees)
                SharedActions.openFeesForm(requireContext())
            }
            // No analytics event is sent here; onLogoutClicked sends one only on the logged-in
            // path, after it has ruled out an open dialog.
            requireView().findViewById<Button>(R.id.btn_logout_settings).id -> {
                onLogoutClicked()
            }
            requireView().findViewById<MenuSelectorView>(R.id.btn_otp).id -> {
                AnalyticsManager.sendEvent(AnalyticsManager.Event.SettingsMain2fa)
                Navigation.goForward(TwoFaListFragment())
            }
        }
    }
    /**
     * Persists the new toggle state at once. No confirmation or hardware check happens at this
     * point.
     */
    override fun onChanged(checked: Boolean) {
        Settings.enableTouchId(checked)
    }

    private fun onLogoutClicked() {
        // The same button serves as log out or log in. The choice is made from Settings at click
        // time, not from the label that the RXCache observer last set.
        if (Settings.isLoggedIn()) {
            // Don't stack a second dialog on top of one already shown
            logoutDialog?.let {
                if (it.isShowing) return
            }

            AnalyticsManager.sendEvent(AnalyticsManager.Event.SettingsMainLogout)
            // The callback passed to LogoutDialog starts viewModel.logout(). Its outcome returns
            // asynchronously through onLogout to logout(success).
            logoutDialog = LogoutDialog(requireActivity()) {
                viewModel.logout()
            }.customDialog
            logoutDialog?.show()
        } else {
            Navigation.goForward(LoginRegFragment(), FlowTag.LOGIN)
        }

    }


    /**
     * Kept as a field, so the same observer instance is registered on each call to onViewCreated.
     */
    private val logoutObserver = Observer<Boolean> {
        logout(it)
    }

    /**
     * The dialog is dismissed in every case. The session is cleared only when the view model
     * reports success, or when NetworkBroadcast says the device is connected.
     */
    private fun logout(success: Boolean) {
        logoutDialog?.dismiss()
        // isConnected() is compared with true, so a null result counts as offline. For example,
        // success=false while offline only dismisses the dialog; success=false while online still
        // logs out.
        if (success || NetworkBroadcast.isConnected() == true) {
            AnalyticsManager.sendEvent(AnalyticsManager.Event.AccountSettingsLogOutClicked)
            SharedActions.logout()
        }
    }

    /**
     * The kycIsInApp flag picks the route: the in-app KycStartFragment when it is true, otherwise
     * an external KYC URL opened through SharedActions.
     */
    private fun goToKyc() {
        if (kycIsInApp) Navigation.goForward(KycStartFragment())
        else SharedActions.openKycUrl(context = requireContext())
    }

}
