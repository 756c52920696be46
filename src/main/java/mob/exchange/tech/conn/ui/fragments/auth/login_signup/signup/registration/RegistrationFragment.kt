/*
 * Passes the sign-up form to RegistrationViewModel.register and, once emailSent fires, moves on to
 * the screen where the token from the confirmation e-mail is typed. That screen is pushed under
 * FlowTag.LOGIN like the other sign-in steps.
 */
package mob.exchange.tech.conn.ui.fragments.auth.login_signup.signup.registration

import android.os.Bundle
import android.view.View
import org.koin.androidx.viewmodel.ext.android.viewModel
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.navigation.flow.FlowTag
import mob.exchange.tech.conn.ui.fragments.auth.AuthFragment
import mob.exchange.tech.conn.ui.fragments.auth.login_signup.signup.verify.RegistrationVerificationFragment

/**
 * Sign up with e-mail and password; the confirmation of the e-mail follows.
 */
class RegistrationFragment : AuthFragment(R.layout.fragment_registration) {

    override val viewModel: RegistrationViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onClick(R.id.btn_signup) { viewModel.register(text(R.id.et_email), text(R.id.et_password)) }
        // The event's Boolean is not read, so any emailSent value leads forward.
        onEvent(viewModel.emailSent) {
            Navigation.goForward(RegistrationVerificationFragment(), FlowTag.LOGIN)
        }
    }
}
