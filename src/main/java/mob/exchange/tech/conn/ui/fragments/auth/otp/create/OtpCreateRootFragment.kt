/*
 * Hosts the OTP creation steps as a stack of child fragments inside `navigation_root`. The
 * creation arguments choose where the flow starts. Child screens then move it on through the
 * public `show*Screen` methods and end it with `finishFlow`. `finishFlow` stores an
 * `OtpCreateState` on the view model. `canGoBack` then either sends that outcome to the target
 * fragment or pops one child step, and sends a cancel when only one step is left.
 */
package mob.exchange.tech.conn.ui.fragments.auth.otp.create

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.domain.models.auth.otp.OtpMeta
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation
import mob.exchange.tech.conn.ui.fragments.auth.otp.create.backup_code.OtpBackupCodeFragment
import mob.exchange.tech.conn.ui.fragments.auth.otp.create.confirm_saving.OtpConfirmSavingFragment
import mob.exchange.tech.conn.ui.fragments.auth.otp.create.decription.OtpDescriptionFragment
import mob.exchange.tech.conn.ui.fragments.auth.otp.create.saving.OtpSavingFragment
import mob.exchange.tech.conn.ui.fragments.auth.otp.create.verification.OtpVerificationFragment
import mob.exchange.tech.conn.utils.extensions.showToast
import org.koin.androidx.viewmodel.ext.android.viewModel

class OtpCreateRootFragment : BaseFragmentNavigation(R.layout.fragment_root) {

    private val viewModel by viewModel<OtpCreateViewModel>()

    /**
     * This is null when the container is empty or holds a fragment that is not a
     * `BaseFragmentNavigation`.
     */
    private fun getTopFragment(): BaseFragmentNavigation? {
        return childFragmentManager.findFragmentById(R.id.navigation_root) as? BaseFragmentNavigation
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A view made again (after a rotation) finds its steps restored in the child back stack.
        if (childFragmentManager.backStackEntryCount > 0) return
        // If several keys were present, the first create flag wins, then the OtpMeta, then the
        // token. With none of them, no step is shown.
        val firstCreate = arguments?.getBoolean(FIRST_CREATE_KEY) ?: false
        val createOtp = arguments?.getParcelable<OtpMeta>(CREATE_OTP_KEY)
        val verificationToken = arguments?.getString(VERIFICATION_TOKEN_KEY)

        if (firstCreate) {
            createFirstOtp()
        } else if (createOtp != null) {
            createOtp(createOtp)
        } else if (verificationToken != null) {
            verifyCreation(verificationToken)
        }
    }

    fun showBackupScreen() {
        showScreen(OtpBackupCodeFragment())
    }

    fun showSavingScreen() {
        showScreen(OtpSavingFragment())
    }

    fun showConfirmSavingScreen() {
        showScreen(OtpConfirmSavingFragment())
    }

    fun showVerificationScreen() {
        showScreen(OtpVerificationFragment())
    }

    fun finishFlow(success: Boolean) {
        // The stored result makes `canGoBack` take its first branch, so the outcome is reported
        // instead of a step being popped.
        viewModel.otpResult = OtpCreateState(success, viewModel.accessToken)
        Navigation.goBack()
    }

    /**
     * It returns true after it sends a result to the target, and false after it pops one child
     * step.
     */
    override fun canGoBack(): Boolean {
        return if (viewModel.otpResult != null) {
            val otpResult = viewModel.otpResult ?: OtpCreateState()
            if (otpResult.success) showToast(R.string.otp_create_success)
            setTargetResult(otpResult.success, otpResult.accessToken)
            true
        } else if (childFragmentManager.backStackEntryCount <= 1) {
            setTargetResult(false)
            true
        } else {
            childFragmentManager.popBackStack()
            false
        }
    }

    private fun createFirstOtp() {
        // The whole child stack is cleared so that the new screen is the only entry, and back from
        // it then cancels the flow.
        childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        showScreen(OtpDescriptionFragment())
    }

    private fun createOtp(otpMeta: OtpMeta) {
        childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        viewModel.createOtp(otpMeta)
        showBackupScreen()
    }

    /**
     * If a verification screen is already on top, it receives the token, so a second one is not
     * stacked over it.
     */
    fun verifyCreation(emailToken: String) {
        val fragment = getTopFragment() as? OtpVerificationFragment
        if (fragment == null) {
            childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            showScreen(OtpVerificationFragment.getInstance(emailToken))
        } else {
            fragment.verifyEmailToken(emailToken)
        }
    }

    private fun showScreen(fragment: BaseFragmentNavigation) {
        // Each call adds one back-stack entry named and tagged with the fragment's simple class
        // name.
        childFragmentManager.beginTransaction()
            .replace(R.id.navigation_root, fragment, fragment::class.java.simpleName)
            .addToBackStack(fragment::class.java.simpleName)
            .commit()
    }

    private fun setTargetResult(success: Boolean, accessToken: String? = "") {
        // Only a success gives RESULT_OK. The default token is an empty string, which the cancel
        // path in `canGoBack` uses.
        val resultCode = if (success) Activity.RESULT_OK else Activity.RESULT_CANCELED
        val intent = Intent().apply {
            putExtra(ACCESS_TOKEN_KEY, accessToken)
        }
        // Without a target fragment, no result is delivered.
        targetFragment?.onActivityResult(targetRequestCode, resultCode, intent)
    }

    companion object {
        /**
         * This is public so the receiving fragment can read the token extra from the result
         * intent.
         */
        const val ACCESS_TOKEN_KEY = "accessToken"
        private const val FIRST_CREATE_KEY = "firstCreateKey"
        private const val CREATE_OTP_KEY = "createOtpKey"
        private const val VERIFICATION_TOKEN_KEY = "verificationTokenKey"

        /**
         * Each factory sets exactly one argument key, which picks one branch in `onViewCreated`.
         */
        fun getInstanceForFirstCreate(): OtpCreateRootFragment {
            return OtpCreateRootFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(FIRST_CREATE_KEY, true)
                }
            }
        }

        fun getInstanceForCreate(createdOtp: OtpMeta): OtpCreateRootFragment {
            return OtpCreateRootFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(CREATE_OTP_KEY, createdOtp)
                }
            }
        }

        fun getInstanceForConfirmCreate(token: String): OtpCreateRootFragment {
            return OtpCreateRootFragment().apply {
                arguments = Bundle().apply {
                    putString(VERIFICATION_TOKEN_KEY, token)
                }
            }
        }
    }
}
