/*
 * A bottom sheet lists currencies with their cached available balances and hands the tapped one
 * back to the caller through the Fragment Result API. The caller supplies the base currency, the
 * currency list and a request key as arguments. A tap sets a result under that key, holding the
 * currency under KEY_SELECTED_CURRENCY, and then closes the sheet.
 */
package mob.exchange.tech.conn.ui.fragments.converter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.cache.RXCache

class SelectCurrencyDialog : BottomSheetDialogFragment() {

    companion object {
        const val KEY_BASE_CURRENCY = "KEY_BASE_CURRENCY"
        const val KEY_CURRENCIES = "KEY_CURRENCIES"
        const val KEY_REQUEST_KEY = "KEY_REQUEST_KEY"
        const val KEY_SELECTED_CURRENCY = "KEY_SELECTED_CURRENCY"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = layoutInflater.inflate(R.layout.transfer_account_select_dialog, null)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // If either argument is missing, the list is never set up, so nothing can be picked.
        val baseCurrency = arguments?.getString(KEY_BASE_CURRENCY) ?: return

        val currencies = arguments?.getStringArrayList(KEY_CURRENCIES) ?: return

        val elements = currencies.map { currency ->
            CurrencyItem(
                currency = currency,
                balance = "${RXCache.balances[currency].run { this?.available ?: "0.0" }} $baseCurrency"
            )
        }

        requireView().findViewById<RecyclerView>(R.id.accountList).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.accountList).adapter = CurrenciesAdapter(elements) { currency ->
            setFragmentResult(
                arguments?.getString(KEY_REQUEST_KEY) ?: "",
                bundleOf(KEY_SELECTED_CURRENCY to currency)
            )

            // The sheet closes right after the result is set, so each opening returns at most one
            // selection.
            dismiss()
        }
    }

}
