/*
 * Sends the typed authenticator code to LoginOtpViewModel and leaves the login flow as soon as any
 * loginStatus value arrives.
 */
package mob.exchange.tech.conn.ui.fragments.auth.otp.login

import android.os.Bundle
import android.view.View
import org.koin.androidx.viewmodel.ext.android.viewModel
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.ui.fragments.auth.AuthFragment

/**
 * The second step of a login with two-factor authentication: the authenticator's code.
 */
class LoginOtpFragment : AuthFragment(R.layout.fragment_login_otp) {

    override val viewModel: LoginOtpViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The raw field text goes to the view model, which trims and checks it.
        onClick(R.id.btn_confirm) { viewModel.confirm(text(R.id.et_code)) }
        viewModel.loginStatus.observe(viewLifecycleOwner) { leaveLoginFlow() }
    }
}
