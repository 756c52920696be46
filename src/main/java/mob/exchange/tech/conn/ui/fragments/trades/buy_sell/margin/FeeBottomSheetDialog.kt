/*
 * Shows a bottom sheet with the taker and maker trading fees, each as an amount, a percentage and
 * a currency. Callers must build it through getInstance, which packs the five strings into the
 * fragment arguments. onViewCreated reads them back and fills the labels. The maker row is hidden
 * when no maker percent is given.
 */
package mob.exchange.tech.conn.ui.fragments.trades.buy_sell.margin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.utils.extensions.gone
import mob.exchange.tech.conn.utils.extensions.visible

class FeeBottomSheetDialog : BottomSheetDialogFragment() {

    companion object {
        private const val TAKER_KEY = "taker"
        private const val TAKER_PERCENT_KEY = "takerPercent"
        private const val MAKER_KEY = "maker"
        private const val MAKER_PERCENT_KEY = "makerPercent"
        private const val CURRENCY_KEY = "currency"

        /**
         * Keeping the values in the arguments Bundle, not in fields, lets the system restore them
         * when it recreates the dialog. Each key here must match the one read in onViewCreated.
         */
        fun getInstance(
            taker: String,
            takerPercent: String,
            maker: String,
            makerPercent: String,
            currency: String,
        ): FeeBottomSheetDialog {
            val fragment = FeeBottomSheetDialog()
            val bundleArgs = Bundle().apply {
                putString(TAKER_KEY, taker)
                putString(TAKER_PERCENT_KEY, takerPercent)
                putString(MAKER_KEY, maker)
                putString(MAKER_PERCENT_KEY, makerPercent)
                putString(CURRENCY_KEY, currency)
            }
            fragment.arguments = bundleArgs

            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.dialog_fee, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing argument, or a Bundle with no such key, shows as an empty label rather than
        // the text "null".
        requireView().findViewById<TextView>(R.id.tvTaker).text =
            arguments?.getString(TAKER_KEY) ?: ""

        // The percent sign is always appended, so "0.1" shows as "0.1%" and a missing value shows
        // as a bare "%".
        requireView().findViewById<TextView>(R.id.tvTakerPercent).text =
            "${arguments?.getString(TAKER_PERCENT_KEY) ?: ""}%"

        val makerFee = arguments?.getString(MAKER_KEY) ?: ""
        val makerFeePercent = arguments?.getString(MAKER_PERCENT_KEY) ?: ""

        // The maker row is shown only when a maker percent was supplied
        if (makerFeePercent.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvMaker).text = makerFee

            requireView().findViewById<TextView>(R.id.tvMakerPercent).text =
                "${makerFeePercent}%"
            requireView().findViewById<Group>(R.id.groupMaker).visible()
        } else {
            // The group is hidden even if a maker amount was passed, because the check looks only
            // at the percent.
            requireView().findViewById<Group>(R.id.groupMaker).gone()

        }
        // The same currency goes to both labels, even when the maker row is hidden.
        val currency = arguments?.getString(CURRENCY_KEY) ?: ""
        requireView().findViewById<TextView>(R.id.tvTakerCurrency).text = currency
        requireView().findViewById<TextView>(R.id.tvMakerCurrency).text = currency

    }
}
