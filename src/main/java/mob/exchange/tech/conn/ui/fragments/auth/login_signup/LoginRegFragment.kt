/*
 * Entry screen that the account tab pushes into the LOGIN flow. Its two buttons push the login or
 * registration form onto that same flow, so AuthFragment's leaveLoginFlow later unwinds all of
 * these screens together.
 */
package mob.exchange.tech.conn.ui.fragments.auth.login_signup

import android.os.Bundle
import android.view.View
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.navigation.flow.FlowTag
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation
import mob.exchange.tech.conn.ui.fragments.auth.login_signup.login.LoginFragment
import mob.exchange.tech.conn.ui.fragments.auth.login_signup.signup.registration.RegistrationFragment

/**
 * The first screen of the LOGIN flow: log in to an account, or sign up for one.
 */
class LoginRegFragment : BaseFragmentNavigation(R.layout.fragment_login_reg) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Naming LOGIN keeps the form in that flow, stacked on this screen.
        view.findViewById<View>(R.id.btn_login).setOnClickListener { Navigation.goForward(LoginFragment(), FlowTag.LOGIN) }
        view.findViewById<View>(R.id.btn_signup).setOnClickListener { Navigation.goForward(RegistrationFragment(), FlowTag.LOGIN) }
    }
}
