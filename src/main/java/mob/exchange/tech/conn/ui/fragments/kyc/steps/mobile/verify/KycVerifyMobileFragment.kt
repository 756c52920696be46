/*
 * Shows the number the code was sent to, sends the typed code to be checked, and offers a new code
 * once the countdown reaches zero. The country code and number come from the arguments set by
 * getInstance and go to the view model before any request. Two states drive the screen:
 * verifyState for the check and getResendCodeState for the resend button.
 */
package mob.exchange.tech.conn.ui.fragments.kyc.steps.mobile.verify

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.ui.fragments.kyc.KycBaseFragment
import mob.exchange.tech.conn.utils.extensions.showToast
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The code the server texted to the number; a new one after the countdown. */
class KycVerifyMobileFragment : KycBaseFragment(R.layout.fragment_kyc_verify_mobile) {

    override val viewModel: KycVerifyMobileViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments default to "", which is still passed on.
        val countryCode = requireArguments().getString(COUNTRY_CODE_KEY, "")
        val phone = requireArguments().getString(PHONE_KEY, "")
        // Set before any listener is wired, so verify and resend always have the number.
        viewModel.setPhone(countryCode, phone)
        view.findViewById<TextView>(R.id.tv_phone).text = getString(R.string.kyc_code_sent, countryCode, phone)
        val code = view.findViewById<EditText>(R.id.et_code)
        val resend = view.findViewById<Button>(R.id.btn_resend)
        view.findViewById<View>(R.id.btn_confirm).setOnClickListener { viewModel.verifyCode(code.text.toString()) }
        resend.setOnClickListener { viewModel.resendCode() }
        viewModel.verifyState.observe(viewLifecycleOwner) { state ->
            view.findViewById<View>(R.id.progress).isVisible = state.inProgress
            // The error is cleared whenever the state does not flag the code as incorrect.
            code.error = if (state.isIncorrectCode) getString(R.string.kyc_code_incorrect) else null
            if (state.errorRequest) showToast(R.string.something_wrong_try_later)
            if (state.isVerified) stepsRoot.stepDone()
        }
        viewModel.getResendCodeState().observe(viewLifecycleOwner) { state ->
            resend.isEnabled = state.seconds == 0 && !state.inProgress
            resend.text = if (state.seconds > 0) getString(R.string.kyc_resend_in, state.seconds) else getString(R.string.kyc_resend)
            if (state.errorRequest) showToast(R.string.something_wrong_try_later)
        }
    }

    /**
     * Cancelling the OTP prompt stops the running check.
     */
    override fun onOtpCanceled() = viewModel.cancelVerifying()

    companion object {
        private const val COUNTRY_CODE_KEY = "countryCode"
        private const val PHONE_KEY = "phone"

        // The only way to pass the number. Built otherwise, the fragment falls back to "" for both
        // values.
        fun getInstance(countryCode: String, phone: String) =
            KycVerifyMobileFragment().apply { arguments = bundleOf(COUNTRY_CODE_KEY to countryCode, PHONE_KEY to phone) }
    }
}
