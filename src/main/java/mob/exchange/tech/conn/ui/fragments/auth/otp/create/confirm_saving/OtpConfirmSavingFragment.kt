/*
 * Creation step where the backup code is typed again. The view model sends it, and once confirmed
 * holds a value the parent OtpCreateRootFragment moves on to the verification step.
 */
package mob.exchange.tech.conn.ui.fragments.auth.otp.create.confirm_saving

import android.os.Bundle
import android.view.View
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.ui.fragments.auth.AuthFragment
import mob.exchange.tech.conn.ui.fragments.auth.otp.create.OtpCreateRootFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The user types the backup code again; the server then e-mails the token that verifies the entry.
 */
class OtpConfirmSavingFragment : AuthFragment(R.layout.fragment_otp_confirm_saving) {

    override val viewModel: OtpConfirmSavingViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onClick(R.id.btn_confirm) { viewModel.confirm(text(R.id.et_backup_code)) }
        viewModel.confirmed.observe(viewLifecycleOwner) {
            // Cleared, so that coming back to this screen does not go on again.
            it ?: return@observe
            // Set back to null before navigating: the null check above skips that value, and a
            // view recreated later finds null instead of the old event.
            viewModel.confirmed.value = null
            (parentFragment as OtpCreateRootFragment).showVerificationScreen()
        }
    }
}
