/*
 * Shows the start screen for the KYC flow: four steps (mobile, person, address, identity), each
 * marked filled or missing, plus a start or continue button. The fragment observes the view
 * model's state and redraws it in handleState. handleState shows an error, loading or loaded
 * layout, or hands the screen over to verification once a status past INIT arrives. A tap on the
 * button runs goNext, which reads the latest state and opens either verification or the first
 * unfilled step. Back navigation and the button both cancel the pending refresh first.
 */
package mob.exchange.tech.conn.ui.fragments.kyc.start

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.domain.models.kyc.KycProgressInfo
import mob.exchange.tech.conn.domain.models.kyc.KycStatus
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.ui.fragments.kyc.KycBaseFragment
import mob.exchange.tech.conn.ui.fragments.kyc.KycUiState
import mob.exchange.tech.conn.ui.fragments.kyc.steps.KycStep
import mob.exchange.tech.conn.ui.fragments.kyc.steps.KycStepsRootFragment
import mob.exchange.tech.conn.ui.fragments.kyc.verification.KycVerificationFragment
import mob.exchange.tech.conn.ui.views.ProgressButtonView
import mob.exchange.tech.conn.ui.views.ToolbarView
import mob.exchange.tech.conn.utils.AnalyticsManager
import mob.exchange.tech.conn.utils.extensions.gone
import mob.exchange.tech.conn.utils.extensions.invisible
import mob.exchange.tech.conn.utils.extensions.showToast
import mob.exchange.tech.conn.utils.extensions.visible
import org.koin.androidx.viewmodel.ext.android.viewModel

class KycStartFragment : KycBaseFragment(R.layout.fragment_kyc_start) {

    /**
     * Koin scopes the view model to this fragment, so its state LiveData gives the last value to a
     * recreated view.
     */
    override val viewModel: KycStartViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setBottomNavigationVisibility(false)

        requireView().findViewById<ToolbarView>(R.id.toolbarKyc).btnBackClicked = { Navigation.goBack() }
        requireView().findViewById<ProgressButtonView>(R.id.btnStartKyc).setOnButtonClicked {
            goNext()
        }
        // Tying the observer to viewLifecycleOwner means handleState never runs on a destroyed
        // view, and the last state is delivered again when the view is recreated.
        viewModel.state.observe(viewLifecycleOwner) { handleState(it) }
    }

    /**
     * The running refresh coroutine is cancelled before the base class decides whether back is
     * allowed, so it is not left running while the user leaves.
     */
    override fun canGoBack(): Boolean {
        viewModel.cancelLoading()
        return super.canGoBack()
    }

    /**
     * The checks run in order: verification status, then error, then loading, then loaded; each
     * early return leaves the later views as they were.
     */
    private fun handleState(startState: KycUiState<KycProgressInfo>) {
        // A missing status counts as INIT. Any other status means the steps are already submitted,
        // so verification takes this screen's place and back leaves the flow.
        if (viewModel.state.value?.state?.verificationStatus ?: KycStatus.INIT != KycStatus.INIT) {
            // verification step
            Navigation.replaceTop(KycVerificationFragment())
            return
        }

        // This is set before the branches, so the button is disabled while loading and enabled
        // again by any state that is not in progress.
        requireView().findViewById<ProgressButtonView>(R.id.btnStartKyc).setButtonIsEnable(!startState.inProgress)
        if (startState.error) {
            showToast(R.string.something_wrong_try_later)
            // The steps stay invisible but keep their layout space, while the button and spinner
            // are removed; no new request is started from here.
            requireView().findViewById<LinearLayout>(R.id.containerSteps).invisible()
            requireView().findViewById<ProgressButtonView>(R.id.btnStartKyc).gone()
            requireView().findViewById<ProgressBar>(R.id.progress).gone()
            return
        }
        if (startState.inProgress) {
            // The button's visibility is not touched here, so it keeps its previous visibility,
            // disabled by the line above.
            requireView().findViewById<LinearLayout>(R.id.containerSteps).invisible()
            requireView().findViewById<ProgressBar>(R.id.progress).visible()
            return
        }

        requireView().findViewById<LinearLayout>(R.id.containerSteps).visible()
        requireView().findViewById<ProgressButtonView>(R.id.btnStartKyc).visible()
        requireView().findViewById<ProgressBar>(R.id.progress).gone()

        // Each of the four flags switches a pair of views so that exactly one of them shows: the
        // filled icon or the missing-step text.
        val state = startState.state
        if (state.mobile) {
            requireView().findViewById<AppCompatImageView>(R.id.ivMobileFilledStep).visible()
            requireView().findViewById<TextView>(R.id.ivMobileMissedStep).gone()
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.ivMobileFilledStep).gone()
            requireView().findViewById<TextView>(R.id.ivMobileMissedStep).visible()
        }
        if (state.person) {
            requireView().findViewById<AppCompatImageView>(R.id.ivPersonFilledStep).visible()
            requireView().findViewById<TextView>(R.id.ivPersonMissedStep).gone()
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.ivPersonFilledStep).gone()
            requireView().findViewById<TextView>(R.id.ivPersonMissedStep).visible()
        }
        if (state.address) {
            requireView().findViewById<AppCompatImageView>(R.id.ivAddressFilledStep).visible()
            requireView().findViewById<TextView>(R.id.ivAddressMissedStep).gone()
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.ivAddressFilledStep).gone()
            requireView().findViewById<TextView>(R.id.ivAddressMissedStep).visible()
        }
        if (state.identity) {
            requireView().findViewById<AppCompatImageView>(R.id.ivIdentityFilledStep).visible()
            requireView().findViewById<TextView>(R.id.ivIdentityMissedStep).gone()
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.ivIdentityFilledStep).gone()
            requireView().findViewById<TextView>(R.id.ivIdentityMissedStep).visible()
        }

        // The start label appears only when no step is filled; for example, mobile=true with the
        // rest false already gives continue.
        if (!state.mobile && !state.person && !state.address && !state.identity)  {
            requireView().findViewById<ProgressButtonView>(R.id.btnStartKyc).setText(getString(R.string.kyc_start))
        } else {
            requireView().findViewById<ProgressButtonView>(R.id.btnStartKyc).setText(getString(R.string.kyc_continue))
        }
    }

    private fun goNext() {
        // The tap uses the last delivered state; if nothing has been published yet, the state is
        // null and the tap does nothing.
        viewModel.cancelLoading()
        val state = viewModel.state.value?.state ?: return

        // The analytics label follows the same rule as the button text: continue once at least one
        // step is filled.
        AnalyticsManager.sendEvent(
            AnalyticsManager.Event.KYC_Main_Start,
            if (state.mobile || state.person || state.address || state.identity) {
                "continue"
            } else {
                "start"
            }
        )

        if (state.mobile && state.person && state.address && state.identity) {
            // all steps are filled go to verification step
            Navigation.goForward(KycVerificationFragment())
        } else {
            // Picks the first unfilled step in the fixed order mobile, person, address, identity;
            // for example, mobile=true, person=false and address=false gives PERSON. The else
            // branch is not reached, because the case where all steps are filled is handled above.
            val step = when {
                !state.mobile -> KycStep.MOBILE
                !state.person -> KycStep.PERSON
                !state.address -> KycStep.ADDRESS
                !state.identity -> KycStep.IDENTITY
                else -> KycStep.MOBILE
            }
            Navigation.goForward(KycStepsRootFragment.getInstance(step))
        }
    }

}
