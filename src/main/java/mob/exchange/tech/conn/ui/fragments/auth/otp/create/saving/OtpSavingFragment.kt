/*
 * Shows the new entry's link through GoogleAuthenticationView, which also receives the package
 * manager. On next it asks the parent OtpCreateRootFragment for the step where the backup code is
 * typed again.
 */
package mob.exchange.tech.conn.ui.fragments.auth.otp.create.saving

import android.os.Bundle
import android.view.View
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation
import mob.exchange.tech.conn.ui.fragments.auth.otp.GoogleAuthenticationView
import mob.exchange.tech.conn.ui.fragments.auth.otp.create.OtpCreateRootFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The new entry goes into the authenticator app (or the app's store page opens to install it).
 */
class OtpSavingFragment : BaseFragmentNavigation(R.layout.fragment_otp_saving) {

    private val viewModel: OtpSavingViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The link is null when the creation cache holds no entry, and it is passed on as it is.
        view.findViewById<GoogleAuthenticationView>(R.id.ga_view).setup(requireContext().packageManager, viewModel.link)
        view.findViewById<View>(R.id.btn_next).setOnClickListener {
            (parentFragment as OtpCreateRootFragment).showConfirmSavingScreen()
        }
    }
}
