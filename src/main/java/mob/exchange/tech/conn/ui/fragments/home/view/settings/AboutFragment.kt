/*
 * Sets up the about screen. Back pops the navigation, the license line is formatted with the
 * optional "license" argument, and the info view's support and fees callbacks open their forms
 * through SharedActions.
 */
package mob.exchange.tech.conn.ui.fragments.home.view.settings

import android.os.Bundle
import android.view.View
import android.widget.TextView
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation
import mob.exchange.tech.conn.ui.views.ApplicationInfoView
import mob.exchange.tech.conn.utils.SharedActions

/**
 * About the app: its version, support, fees, and the open-source library named by the argument
 * "license".
 */
class AboutFragment : BaseFragmentNavigation(R.layout.fragment_about) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.btn_back).setOnClickListener { Navigation.goBack() }
        // Because of the safe call, a fragment created without arguments still fills the line,
        // passing a null value to the format.
        view.findViewById<TextView>(R.id.tv_license).text = getString(R.string.uses_library, arguments?.getString("license"))
        view.findViewById<ApplicationInfoView>(R.id.application_info).apply {
            // requireContext is read when the row is tapped, not when the callback is assigned.
            onSupportClicked = { SharedActions.openSupportForm(requireContext()) }
            onFeesAndLimitsClicked = { SharedActions.openFeesForm(requireContext()) }
        }
    }
}
