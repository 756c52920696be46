/*
 * First screen of a first two-factor creation. The next button asks the view model to create the
 * entry, and once created holds it, the parent OtpCreateRootFragment shows the backup-code step.
 */
package mob.exchange.tech.conn.ui.fragments.auth.otp.create.decription

import android.os.Bundle
import android.view.View
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.ui.fragments.auth.AuthFragment
import mob.exchange.tech.conn.ui.fragments.auth.otp.create.OtpCreateRootFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * What two-factor authentication is; going on creates the entry at the server.
 */
class OtpDescriptionFragment : AuthFragment(R.layout.fragment_otp_description) {

    override val viewModel: OtpDescriptionViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onClick(R.id.btn_next) { viewModel.create() }
        viewModel.created.observe(viewLifecycleOwner) {
            // Cleared, so that coming back to this screen does not go on again.
            it ?: return@observe
            // The OtpMeta inside the event is not read here; the backup and saving steps take it
            // from the creation cache the view model filled.
            viewModel.created.value = null
            (parentFragment as OtpCreateRootFragment).showBackupScreen()
        }
    }
}
