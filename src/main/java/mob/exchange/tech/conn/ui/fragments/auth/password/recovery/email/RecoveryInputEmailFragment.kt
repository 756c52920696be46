/*
 * Sends the typed e-mail to RecoveryInputEmailViewModel and, once emailSent fires, pushes
 * RecoveryConfirmationFragment under FlowTag.LOGIN, the tag the login screen used to open this
 * one.
 */
package mob.exchange.tech.conn.ui.fragments.auth.password.recovery.email

import android.os.Bundle
import android.view.View
import org.koin.androidx.viewmodel.ext.android.viewModel
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.navigation.flow.FlowTag
import mob.exchange.tech.conn.ui.fragments.auth.AuthFragment
import mob.exchange.tech.conn.ui.fragments.auth.password.recovery.resend.RecoveryConfirmationFragment

/**
 * The first step of password recovery: the e-mail that receives the reset token.
 */
class RecoveryInputEmailFragment : AuthFragment(R.layout.fragment_recovery_email) {

    override val viewModel: RecoveryInputEmailViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The raw field text is passed on, and the trimming and blank check happen in the view
        // model.
        onClick(R.id.btn_send) { viewModel.send(text(R.id.et_email)) }
        // Any emailSent value moves forward, and its Boolean is not examined.
        onEvent(viewModel.emailSent) { Navigation.goForward(RecoveryConfirmationFragment(), FlowTag.LOGIN) }
    }
}
