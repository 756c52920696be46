package mob.exchange.tech.conn.ui.fragments.kyc.select_country

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.DialogFragment
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.repository.kyc.iso_country.IKycIsoCountryRepository
import mob.exchange.tech.conn.domain.models.kyc.IsoCountry
import org.koin.android.ext.android.inject

/**
 * The country picker: the countries whose names hold the text typed; the one tapped goes to the
 * parent fragment, an IsoCountryProvider.
 */
class KycSelectCountryDialog : DialogFragment(R.layout.dialog_select_country) {

    /**
     * Injected by Koin when first used, which is on the first filter call.
     */
    private val countryRepository: IKycIsoCountryRepository by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // shown and the adapter are filled in the same order, so a ListView position indexes both.
        val shown = ArrayList<IsoCountry>()
        val adapter = ArrayAdapter<String>(requireContext(), R.layout.item_kyc_country)
        fun filter(text: String) {
            shown.clear()
            // getCountries is called again on every change to the text. Example: "fr" matches
            // "France", and an empty text matches every country.
            countryRepository.getCountries().filterTo(shown) { it.country.contains(text, ignoreCase = true) }
            adapter.clear()
            adapter.addAll(shown.map { it.country })
        }
        // Fills the full list before any text is typed.
        filter("")
        view.findViewById<EditText>(R.id.et_search).doAfterTextChanged { filter(it.toString()) }
        view.findViewById<ListView>(R.id.lv_countries).apply {
            this.adapter = adapter
            setOnItemClickListener { _, _, position, _ ->
                (parentFragment as? IsoCountryProvider)?.provideIsoCountry(shown[position])
                dismiss()
            }
        }
    }
}
