/*
 * Wires the confirmation layout to its view model. The confirm button passes the typed token, and
 * the resend button asks for the e-mail again. The view model's one-shot events drive what
 * follows: an accepted token moves forward to the new-password step in the login flow, and a
 * resent e-mail only shows a short toast.
 */
package mob.exchange.tech.conn.ui.fragments.auth.password.recovery.resend

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import org.koin.androidx.viewmodel.ext.android.viewModel
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.navigation.flow.FlowTag
import mob.exchange.tech.conn.ui.fragments.auth.AuthFragment
import mob.exchange.tech.conn.ui.fragments.auth.password.recovery.new_password.RecoveryNewPasswordFragment

/**
 * The second step of password recovery: the token the e-mail brought (or the e-mail again).
 */
class RecoveryConfirmationFragment : AuthFragment(R.layout.fragment_recovery_confirmation) {

    override val viewModel: RecoveryConfirmationViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_email).text = getString(R.string.auth_email_sent_to, viewModel.email)
        onClick(R.id.btn_confirm) { viewModel.confirm(text(R.id.et_token)) }
        onClick(R.id.btn_resend) { viewModel.resend() }
        // No server checks the token before this event; the view model stores any non-blank token
        // and signals acceptance straight away.
        onEvent(viewModel.tokenAccepted) { Navigation.goForward(RecoveryNewPasswordFragment(), FlowTag.LOGIN) }
        onEvent(viewModel.emailResent) {
            Toast.makeText(requireContext(), R.string.auth_email_resent, Toast.LENGTH_SHORT).show()
        }
    }
}
