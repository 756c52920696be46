/*
 * Shows a single risk value in a bottom sheet that opens fully expanded, beside fixed risk band
 * labels. `getInstance` puts the value in the fragment arguments, and `onViewCreated` reads it
 * back. This follows the same pattern as the position details dialog.
 */
package mob.exchange.tech.conn.ui.fragments.trades.margin.position

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import mob.exchange.tech.conn.R

class RiskDetailsDialog : BottomSheetDialogFragment() {
    companion object {
        /**
         * The risk is kept as a string and shown as given, so any formatting must happen before
         * this call.
         */
        fun getInstance(risk: String): RiskDetailsDialog {
            val fragment = RiskDetailsDialog()
            val arguments = Bundle()
            arguments.putString(ARG_RISK, risk)
            fragment.arguments = arguments

            return fragment
        }

        private const val ARG_RISK = "ARG_RISK"
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Expands the sheet once it is shown, and leaves it unchanged if the container view is
        // missing.
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            val bottomSheet = bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)
                ?: return@setOnShowListener
            BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
        }

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_risk_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing argument leaves the layout unfilled; a risk of "75" is shown as "75%".
        val risk = arguments?.getString(ARG_RISK) ?: return

        requireView().findViewById<TextView>(R.id.tvRiskAmount).text =
            "${risk}%"

        // The band labels are constants that do not depend on the risk passed in.
        requireView().findViewById<TextView>(R.id.tvRisk1).text = "0-49%"
        requireView().findViewById<TextView>(R.id.tvRisk2).text = "50-79%"
        requireView().findViewById<TextView>(R.id.tvRisk3).text = "80-99%"
        requireView().findViewById<TextView>(R.id.tvRisk4).text = "100%"
    }
}
