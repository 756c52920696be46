/*
 * Second sign-up screen. The user types the token from the confirmation e-mail, and the view model
 * confirms it and then logs in with the remembered credentials. The resulting LoginStatus routes
 * as on the login screen: to the authenticator-code step or out of the login flow. A resend button
 * opens RegistrationResendFragment, which returns here.
 */
package mob.exchange.tech.conn.ui.fragments.auth.login_signup.signup.verify

import android.os.Bundle
import android.view.View
import android.widget.TextView
import org.koin.androidx.viewmodel.ext.android.viewModel
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.domain.models.auth.login.LoginStatus
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.navigation.flow.FlowTag
import mob.exchange.tech.conn.ui.fragments.auth.AuthFragment
import mob.exchange.tech.conn.ui.fragments.auth.login_signup.signup.resend.RegistrationResendFragment
import mob.exchange.tech.conn.ui.fragments.auth.otp.login.LoginOtpFragment

/**
 * The token of the confirmation e-mail confirms the new account, which then logs in.
 */
class RegistrationVerificationFragment : AuthFragment(R.layout.fragment_registration_verification) {

    override val viewModel: RegistrationVerificationViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The e-mail is formatted into auth_email_sent_to once, when the view is created.
        view.findViewById<TextView>(R.id.tv_email).text = getString(R.string.auth_email_sent_to, viewModel.email)
        onClick(R.id.btn_confirm) { viewModel.confirm(text(R.id.et_token)) }
        onClick(R.id.btn_resend) { Navigation.goForward(RegistrationResendFragment(), FlowTag.LOGIN) }
        onEvent(viewModel.loginStatus) {
            if (it.value == LoginStatus.OTP_REQUIRED) Navigation.goForward(LoginOtpFragment(), FlowTag.LOGIN)
            else leaveLoginFlow()
        }
    }
}
