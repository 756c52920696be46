/*
 * Shows a bottom sheet with two transfer choices, derivatives or margin, and opens the matching
 * screen through Navigation.goForward. Both buttons share one click listener that matches the
 * clicked view's id, runs the chosen opener and then always dismisses the sheet. The openers read
 * "symbol", "currency" and "allowWithdraw" from the fragment arguments.
 */
package mob.exchange.tech.conn.ui.fragments.trades.futures

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.navigation.NavigationFragment
import mob.exchange.tech.conn.ui.fragments.margin.transfer.TransferMarginFragment
import mob.exchange.tech.conn.ui.fragments.transfer.TransferFragment
import mob.exchange.tech.conn.utils.AnalyticsManager
import mob.exchange.tech.conn.utils.Formatter

class MarginOrDerivativesSelectorDialog : BottomSheetDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = layoutInflater.inflate(R.layout.futures_dialog_margin_derivatives, null)

        override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?
        ) {
            val buttonListener = View.OnClickListener {
                when (it.id) {
                    // The id is looked up again on each click and compared with the clicked view's
                    // id, so one listener can serve both buttons.
                    requireView().findViewById<TextView>(R.id.btnTransferToDerivatives).id -> {
                        openTransferFragment()
                    }

                    requireView().findViewById<TextView>(R.id.btnMargin).id -> openTransferMarginFragment()
                }
                // This runs after either branch, so the sheet closes even when the margin opener
                // returns without navigating.
                dismiss()
            }
            requireView().findViewById<TextView>(R.id.btnTransferToDerivatives).setOnClickListener(buttonListener)
            requireView().findViewById<TextView>(R.id.btnMargin).setOnClickListener(buttonListener)
        }

        private fun openTransferMarginFragment() {
            // The analytics event is sent before the symbol check, so it is recorded even when no
            // navigation follows.
            AnalyticsManager.sendEvent(AnalyticsManager.Event.ExchangeMarginAddMargin)

            // With no arguments or no "symbol" entry, this returns and nothing is opened.
            val symbol = arguments?.getString("symbol") ?: return
            Navigation.goForward(TransferMarginFragment.newInstance(symbol) as NavigationFragment)
        }

        private fun openTransferFragment() {
            val currency = arguments?.getString("currency")
            // This falls back to false when the arguments are null.
            val allowWithdraw = arguments?.getBoolean("allowWithdraw") ?: false
            // The currency may be null here and is passed unchanged to both
            // TransferFragment.newInstance and Formatter.isUSDT.
            Navigation.goForward(TransferFragment.newInstance(currency, "derivatives", Formatter.isUSDT(currency), allowWithdraw))
        }


}
