/*
 * Wires the login screen's buttons to its view model and routes on the login result. The login
 * button hands the raw e-mail and password text to LoginViewModel.login. A LoginStatus arriving
 * through loginStatus either opens the authenticator-code step or leaves the login flow. The
 * forward steps, including the password-recovery screen, are all pushed under FlowTag.LOGIN.
 */
package mob.exchange.tech.conn.ui.fragments.auth.login_signup.login

import android.os.Bundle
import android.view.View
import org.koin.androidx.viewmodel.ext.android.viewModel
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.domain.models.auth.login.LoginStatus
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.navigation.flow.FlowTag
import mob.exchange.tech.conn.ui.fragments.auth.AuthFragment
import mob.exchange.tech.conn.ui.fragments.auth.otp.login.LoginOtpFragment
import mob.exchange.tech.conn.ui.fragments.auth.password.recovery.email.RecoveryInputEmailFragment

/**
 * Log in with e-mail and password; with two-factor authentication on, the code follows on the next
 * screen.
 */
class LoginFragment : AuthFragment(R.layout.fragment_login) {

    override val viewModel: LoginViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onClick(R.id.btn_login) { viewModel.login(text(R.id.et_email), text(R.id.et_password)) }
        onClick(R.id.btn_forgot_password) { Navigation.goForward(RecoveryInputEmailFragment(), FlowTag.LOGIN) }
        onEvent(viewModel.loginStatus) {
            // Only OTP_REQUIRED keeps the user inside the flow; every other status ends it through
            // leaveLoginFlow.
            if (it.value == LoginStatus.OTP_REQUIRED) Navigation.goForward(LoginOtpFragment(), FlowTag.LOGIN)
            else leaveLoginFlow()
        }
    }
}
