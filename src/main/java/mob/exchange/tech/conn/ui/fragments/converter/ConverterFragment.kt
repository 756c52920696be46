/*
 * Binds the converter screen to ConverterViewModel. The view model owns the balance, the chosen
 * target currency and the amount; the fragment renders its LiveData and forwards taps. The target
 * is chosen in a SelectCurrencyDialog shown as a child fragment, which answers through the child
 * fragment manager's result API under REQUEST_TARGET. A success shows a toast and returns to the
 * previous screen.
 */
package mob.exchange.tech.conn.ui.fragments.converter

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Converts an amount of one currency of the main account (argument [KEY_CURRENCY]) into one of
 * [KEY_CONVERSIONS], picked in SelectCurrencyDialog. The amount starts at the whole balance; zero
 * or more than the balance is refused before any request.
 */
class ConverterFragment : BaseFragmentNavigation(R.layout.fragment_converter) {

    private val viewModel: ConverterViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Missing entries give an empty currency and no conversions; requireArguments still throws
        // if there is no bundle at all.
        val currency = requireArguments().getString(KEY_CURRENCY).orEmpty()
        val conversions = requireArguments().getStringArrayList(KEY_CONVERSIONS).orEmpty()
        val amount = view.findViewById<EditText>(R.id.etAmount)
        val error = view.findViewById<TextView>(R.id.tvError)

        view.findViewById<TextView>(R.id.tvCurrency).text = currency
        viewModel.availableAmount.observe(viewLifecycleOwner) {
            view.findViewById<TextView>(R.id.tvAvailable).text = getString(R.string.convert_available, it, currency)
        }
        // The new text also fires the watcher added below, so an amount set by the view model
        // clears any transfer error too.
        viewModel.selectedAmount.observe(viewLifecycleOwner) { amount.setText(it) }
        viewModel.state.observe(viewLifecycleOwner) { view.findViewById<TextView>(R.id.tvTarget).text = it.selectedCurrency }
        // A null value clears the message; any other value shows the one fixed text, whatever it
        // holds.
        viewModel.showValidationError.observe(viewLifecycleOwner) { error.text = it?.let { getString(R.string.convert_amount_invalid) } }
        // Validation errors and request failures write to the same text view, so the later one
        // replaces the earlier.
        viewModel.showError.observe(viewLifecycleOwner) { if (it.once) error.setText(R.string.convert_failed) }
        // The success value is formatted into the toast text before the screen goes back.
        viewModel.showSuccess.observe(viewLifecycleOwner) { success ->
            success.once?.let {
                Toast.makeText(requireContext(), getString(R.string.convert_success, it), Toast.LENGTH_SHORT).show()
                Navigation.goBack()
            }
        }
        amount.doAfterTextChanged { viewModel.clearTransferError() }
        view.findViewById<View>(R.id.btnMax).setOnClickListener { viewModel.setDefaultAmount() }
        view.findViewById<View>(R.id.btnConvert).setOnClickListener { viewModel.convertCurrencies(amount.text.toString()) }
        view.findViewById<View>(R.id.tvTarget).setOnClickListener {
            // The dialog gets the source currency, the allowed targets and the request key it must
            // answer under.
            SelectCurrencyDialog().apply {
                arguments = bundleOf(
                    SelectCurrencyDialog.KEY_BASE_CURRENCY to currency,
                    SelectCurrencyDialog.KEY_CURRENCIES to ArrayList(conversions),
                    SelectCurrencyDialog.KEY_REQUEST_KEY to REQUEST_TARGET
                )
            }.show(childFragmentManager, null)
        }
        // Tied to the view's lifecycle, so a result that arrives while the view is stopped is
        // delivered once it starts again. A result without a currency is ignored.
        childFragmentManager.setFragmentResultListener(REQUEST_TARGET, viewLifecycleOwner) { _, result ->
            result.getString(SelectCurrencyDialog.KEY_SELECTED_CURRENCY)?.let(viewModel::handleSelectedCurrency)
        }

        // On a configuration change the same view model still holds the earlier values, so setData
        // runs only when there is no saved state.
        if (savedInstanceState == null) viewModel.setData(currency, conversions)
    }

    companion object {
        const val KEY_CURRENCY = "currency"
        const val KEY_CONVERSIONS = "conversions"
        /**
         * The dialog must return its result under this key on this fragment's child manager.
         */
        private const val REQUEST_TARGET = "converterTarget"

        /**
         * The list is copied into an ArrayList so the bundle can hold it.
         */
        fun newInstance(currency: String, conversions: List<String>) = ConverterFragment().apply {
            arguments = bundleOf(KEY_CURRENCY to currency, KEY_CONVERSIONS to ArrayList(conversions))
        }
    }
}
