/*
 * Displays a review comment taken from the fragment arguments, with a back button and an OK button
 * that both leave through Navigation.goBack. A support button opens the shared support form. OK
 * and support each send their own analytics event first.
 */
package mob.exchange.tech.conn.ui.fragments.kyc.verification

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation
import mob.exchange.tech.conn.ui.views.ToolbarView
import mob.exchange.tech.conn.utils.AnalyticsManager
import mob.exchange.tech.conn.utils.SharedActions

class KycVerificationCommentFragment : BaseFragmentNavigation(R.layout.fragment_kyc_verification_comment) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ToolbarView>(R.id.toolbarComments).btnBackClicked = {
            Navigation.goBack()
        }
        requireView().findViewById<AppCompatButton>(R.id.btnSupport).setOnClickListener {
            AnalyticsManager.sendEvent(AnalyticsManager.Event.KYCCommentsSupport)
            SharedActions.openSupportForm(requireContext())
        }
        requireView().findViewById<AppCompatButton>(R.id.btnOk).setOnClickListener {
            AnalyticsManager.sendEvent(AnalyticsManager.Event.KYCCommentsOK)
            Navigation.goBack()
        }
        val tvComments = requireView().findViewById<TextView>(R.id.tvComments)
        // With no arguments or no stored string, the text view is left empty.
        val comment = arguments?.getString(COMMENT_KEY)
        tvComments.text = comment ?: ""
    }

    companion object {
        private const val COMMENT_KEY = "commentKey"

        /**
         * Use this factory rather than the constructor, because only it stores the comment under
         * the key that onViewCreated reads.
         */
        fun getInstance(comment: String): KycVerificationCommentFragment {
            val fragment = KycVerificationCommentFragment()
            val args = Bundle()
            args.putString(COMMENT_KEY, comment)
            fragment.arguments = args
            return fragment
        }
    }
}
