/*
 * Shows the review status of the sent record, with progress and an error toast. A comments button
 * appears only when the review has a message. Tapping it opens KycVerificationCommentFragment with
 * that message through Navigation.
 */
package mob.exchange.tech.conn.ui.fragments.kyc.verification

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.domain.models.kyc.KycStatus
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.ui.fragments.kyc.KycBaseFragment
import mob.exchange.tech.conn.utils.extensions.showToast
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The sent record's status; the reviewer's comment, where there is one, opens on its own screen. */
class KycVerificationFragment : KycBaseFragment(R.layout.fragment_kyc_verification) {

    override val viewModel: KycVerificationViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val comments = view.findViewById<View>(R.id.btn_comments)
        viewModel.state.observe(viewLifecycleOwner) { ui ->
            view.findViewById<View>(R.id.progress).isVisible = ui.inProgress
            if (ui.error) showToast(R.string.something_wrong_try_later)
            // A null record, while loading or after a failure, leaves the status text and the
            // comments button as they were.
            val verification = ui.state ?: return@observe
            view.findViewById<TextView>(R.id.tv_status).setText(
                when (verification.status) {
                    KycStatus.INIT -> R.string.kyc_status_init
                    KycStatus.PENDING -> R.string.kyc_status_pending
                    KycStatus.APPROVED -> R.string.kyc_status_approved
                    KycStatus.REJECTED -> R.string.kyc_status_rejected
                    KycStatus.INFORMATION_REQUEST -> R.string.kyc_status_information_request
                }
            )
            // A blank or whitespace-only message hides the button.
            comments.isVisible = verification.message.isNotBlank()
            // The listener is replaced on each emission so it always opens the latest message.
            comments.setOnClickListener { Navigation.goForward(KycVerificationCommentFragment.getInstance(verification.message)) }
        }
    }
}
