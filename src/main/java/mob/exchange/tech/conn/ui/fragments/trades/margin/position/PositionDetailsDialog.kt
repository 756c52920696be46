/*
 * Shows one margin position's details as read-only text in a bottom sheet. `getInstance` stores
 * the position as a Parcelable argument. `onCreateDialog` makes the sheet open fully expanded, and
 * `onViewCreated` reads the argument back and fills each label. The size uses the base currency,
 * while prices, PnL and margin use the quote currency after `Formatter.removePerp`. The risk band
 * labels are fixed text.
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
import mob.exchange.tech.conn.domain.models.margin.MarginPositionFull
import mob.exchange.tech.conn.utils.Formatter

class PositionDetailsDialog : BottomSheetDialogFragment() {
    companion object {
        /**
         * Use this instead of the constructor so the position travels in the fragment arguments,
         * which the framework restores when the fragment is recreated.
         */
        fun getInstance(position: MarginPositionFull): PositionDetailsDialog {
            val fragment = PositionDetailsDialog()
            val arguments = Bundle()
            arguments.putParcelable(ARG_POSITION, position)
            fragment.arguments = arguments

            return fragment
        }

        private const val ARG_POSITION = "ARG_POSITION"
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Waits for show, when the sheet view exists, and expands it so the content is not left
        // partly collapsed.
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            val bottomSheet = bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)
                ?: return@setOnShowListener
            BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
        }

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_position_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without the argument the method returns and the layout stays unfilled.
        val position = arguments?.getParcelable<MarginPositionFull>(ARG_POSITION) ?: return
        val quoteCurrencyFormatted = Formatter.removePerp(position.quoteCurrency)

        // The only value labelled with the base currency; all amounts below use the formatted
        // quote currency.
        requireView().findViewById<TextView>(R.id.tvPositionSizeAmount).text =
            "${position.quantity} ${position.baseCurrency}"
        requireView().findViewById<TextView>(R.id.tvEntryPriceAmount).text =
            "${position.priceEntry} $quoteCurrencyFormatted"
        requireView().findViewById<TextView>(R.id.tvLiqPriceAmount).text =
            "${position.priceLiquidation} $quoteCurrencyFormatted"
        requireView().findViewById<TextView>(R.id.tvUnrPnlAmount).text =
            "${position.unrPnl} $quoteCurrencyFormatted"
        requireView().findViewById<TextView>(R.id.tvPnlAmount).text =
            "${position.pnl} $quoteCurrencyFormatted"
        requireView().findViewById<TextView>(R.id.tvMarginAmount).text =
            "${position.marginBalance} $quoteCurrencyFormatted"
        // The risk is shown with a percent sign, so a risk of 42 is shown as "42%".
        requireView().findViewById<TextView>(R.id.tvRiskAmount).text =
            "${position.risk}%"

        // These band labels are constants and do not depend on the position.
        requireView().findViewById<TextView>(R.id.tvRisk1).text = "0-49%"
        requireView().findViewById<TextView>(R.id.tvRisk2).text = "50-79%"
        requireView().findViewById<TextView>(R.id.tvRisk3).text = "80-99%"
        requireView().findViewById<TextView>(R.id.tvRisk4).text = "100%"
    }
}
