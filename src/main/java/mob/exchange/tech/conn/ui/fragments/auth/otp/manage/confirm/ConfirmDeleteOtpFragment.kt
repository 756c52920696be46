/*
 * Reads the entry id that getInstance put into the arguments, sends it with the typed code to the
 * view model, and goes back once deleted has a value.
 */
package mob.exchange.tech.conn.ui.fragments.auth.otp.manage.confirm

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.ui.fragments.auth.AuthFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Deletes a two-factor entry once its authenticator's code is given, then goes back to the list.
 */
class ConfirmDeleteOtpFragment : AuthFragment(R.layout.fragment_confirm_delete_otp) {

    override val viewModel: ConfirmDeleteOtpViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws if the fragment was made without arguments, and the id is read
        // at click time, not when the view is created.
        onClick(R.id.btn_confirm) { viewModel.delete(requireArguments().getLong(OTP_ID_KEY), text(R.id.et_code)) }
        viewModel.deleted.observe(viewLifecycleOwner) { Navigation.goBack() }
    }

    companion object {
        private const val OTP_ID_KEY = "otpId"

        fun getInstance(otpId: Long) = ConfirmDeleteOtpFragment().apply { arguments = bundleOf(OTP_ID_KEY to otpId) }
    }
}
