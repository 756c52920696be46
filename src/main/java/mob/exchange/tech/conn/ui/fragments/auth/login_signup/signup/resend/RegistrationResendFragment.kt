/*
 * Shows the address the confirmation went to, taken from the view model rather than from
 * arguments, and lets the user ask for the e-mail again. When the resend result arrives, it toasts
 * what happened and goes back to the previous screen.
 */
package mob.exchange.tech.conn.ui.fragments.auth.login_signup.signup.resend

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import org.koin.androidx.viewmodel.ext.android.viewModel
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.domain.models.auth.signup.SignUpApiEmailIsConfirmed
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.ui.fragments.auth.AuthFragment

/**
 * Sends the confirmation e-mail of the new account again, then goes back to the confirmation.
 */
class RegistrationResendFragment : AuthFragment(R.layout.fragment_registration_resend) {

    override val viewModel: RegistrationResendViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_email).text = viewModel.email
        onClick(R.id.btn_resend) { viewModel.resend() }
        viewModel.resent.observe(viewLifecycleOwner) {
            // SignUpApiEmailIsConfirmed gets its own message, and any other result is reported as
            // a resend.
            val message = if (it.value == SignUpApiEmailIsConfirmed) R.string.auth_email_confirmed else R.string.auth_email_resent
            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
            Navigation.goBack()
        }
    }
}
