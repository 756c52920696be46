/*
 * Base for KYC screens. It wires the optional toolbar's back button to Navigation and watches the
 * view model's askOtp events. Each event opens a numeric code dialog: confirm passes the code to
 * refreshSession, while the cancel button or dismissing the dialog calls onOtpCanceled. Subclasses
 * supply viewModel and must call super.onViewCreated. stepsRoot casts the parent fragment, so it
 * throws for any parent other than KycStepsRootFragment.
 */
package mob.exchange.tech.conn.ui.fragments.kyc

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation
import mob.exchange.tech.conn.ui.fragments.kyc.steps.KycStepsRootFragment
import mob.exchange.tech.conn.ui.views.ToolbarView

/**
 * A KYC screen: its toolbar (`toolbar`) goes back, and when its view model asks for the
 * authenticator's code, a dialog asks the user.
 */
abstract class KycBaseFragment(@LayoutRes layoutId: Int) : BaseFragmentNavigation(layoutId) {

    abstract val viewModel: KycBaseViewModel

    /** The steps' screens live in KycStepsRootFragment. */
    protected val stepsRoot: KycStepsRootFragment get() = parentFragment as KycStepsRootFragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The nullable lookup lets screens without a toolbar skip this.
        view.findViewById<ToolbarView?>(R.id.toolbar)?.btnBackClicked = { Navigation.goBack() }
        // Only a non-null once value opens the dialog, and that value says whether the last code
        // was refused.
        viewModel.askOtp.observe(viewLifecycleOwner) { request -> request.once?.let { askOtp(it) } }
    }

    /** The user gave no code: the request that found the token expired is dropped. */
    protected open fun onOtpCanceled() {}

    private fun askOtp(wrongCode: Boolean) {
        val code = EditText(requireContext()).apply {
            id = R.id.et_code
            inputType = InputType.TYPE_CLASS_NUMBER
        }
        // Each request builds a new EditText and a new dialog.
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.kyc_otp_title)
            .setMessage(if (wrongCode) R.string.kyc_otp_wrong else R.string.kyc_otp_message)
            .setView(code)
            .setPositiveButton(R.string.kyc_confirm) { _, _ -> viewModel.refreshSession(code.text.toString()) }
            .setNegativeButton(R.string.kyc_cancel) { _, _ -> onOtpCanceled() }
            .setOnCancelListener { onOtpCanceled() }
            .show()
    }
}
