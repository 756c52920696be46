/*
 * Last creation step: takes the e-mailed token, which can arrive pre-filled through the emailToken
 * argument, together with the authenticator's code. On a verified result it tells the parent
 * OtpCreateRootFragment to finish the flow with true.
 */
package mob.exchange.tech.conn.ui.fragments.auth.otp.create.verification

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.core.os.bundleOf
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.ui.fragments.auth.AuthFragment
import mob.exchange.tech.conn.ui.fragments.auth.otp.create.OtpCreateRootFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The token of the confirmation e-mail and a code of the authenticator app turn the new entry on,
 * which ends the creation.
 */
class OtpVerificationFragment : AuthFragment(R.layout.fragment_otp_verification) {

    override val viewModel: OtpVerificationViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after the view exists, because verifyEmailToken reaches the field through
        // requireView, which throws IllegalStateException before then.
        arguments?.getString(EMAIL_TOKEN_KEY)?.let { verifyEmailToken(it) }
        onClick(R.id.btn_confirm) { viewModel.verify(text(R.id.et_token), text(R.id.et_code)) }
        // The verified String is not read here; finishFlow receives only true.
        viewModel.verified.observe(viewLifecycleOwner) { (parentFragment as OtpCreateRootFragment).finishFlow(true) }
    }

    /** The e-mailed [token] arrived (opened from the e-mail); the user adds the code. */
    fun verifyEmailToken(token: String) {
        requireView().findViewById<EditText>(R.id.et_token).setText(token)
    }

    companion object {
        private const val EMAIL_TOKEN_KEY = "emailToken"

        /**
         * Puts the token under EMAIL_TOKEN_KEY, where onViewCreated looks for it to fill the token
         * field.
         */
        fun getInstance(emailToken: String) = OtpVerificationFragment().apply { arguments = bundleOf(EMAIL_TOKEN_KEY to emailToken) }
    }
}
