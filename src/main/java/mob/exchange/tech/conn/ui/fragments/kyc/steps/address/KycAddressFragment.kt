/*
 * Edits the address held in KycAddressViewModel's state. The fields are filled once from the
 * current state, every edit sends all four texts back, and the country arrives from
 * KycSelectCountryDialog through provideIsoCountry. Each state update redraws the country, the
 * save button, the progress indicator and the field errors of a save result, and leaves the step
 * on success. Cancelling the code dialog cancels the save.
 */
package mob.exchange.tech.conn.ui.fragments.kyc.steps.address

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.domain.models.kyc.IsoCountry
import mob.exchange.tech.conn.domain.models.kyc.KycSaveAddressResult
import mob.exchange.tech.conn.ui.fragments.kyc.KycBaseFragment
import mob.exchange.tech.conn.ui.fragments.kyc.select_country.IsoCountryProvider
import mob.exchange.tech.conn.ui.fragments.kyc.select_country.KycSelectCountryDialog
import mob.exchange.tech.conn.utils.extensions.showToast
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The address step: two lines, city, postcode and country; refused fields show their error. */
class KycAddressFragment : KycBaseFragment(R.layout.fragment_kyc_address), IsoCountryProvider {

    override val viewModel: KycAddressViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The ids are listed in the same order as the destructuring below; changing one order
        // without the other mislabels the fields.
        val fields = listOf(R.id.et_address_1, R.id.et_address_2, R.id.et_city, R.id.et_postcode).map { view.findViewById<EditText>(it) }
        val (address1, address2, city, postcode) = fields
        val country = view.findViewById<TextView>(R.id.tv_country)
        val save = view.findViewById<View>(R.id.btn_save)
        // The fields are filled before their listeners are attached, so these setText calls do not
        // send updates back.
        viewModel.state.value?.state?.let {
            address1.setText(it.addressFirst)
            address2.setText(it.addressSecond)
            city.setText(it.city)
            postcode.setText(it.postcode)
        }
        fields.forEach { field ->
            field.doAfterTextChanged {
                // All four texts are sent on every edit, so the view model always holds the whole
                // form, not just the changed field.
                viewModel.updateState(address1.text.toString(), address2.text.toString(), city.text.toString(), postcode.text.toString())
            }
        }
        // Shown with childFragmentManager so that the dialog's parent fragment is this screen,
        // which lets it call provideIsoCountry.
        country.setOnClickListener { KycSelectCountryDialog().show(childFragmentManager, null) }
        save.setOnClickListener { viewModel.save() }
        viewModel.state.observe(viewLifecycleOwner) { ui ->
            country.text = ui.state.country?.country
            // Save is enabled only when no request is running and the view model reports the data
            // as filled.
            save.isEnabled = !ui.inProgress && viewModel.dataIsFilled()
            view.findViewById<View>(R.id.progress).isVisible = ui.inProgress
            // Every state that carries the error flag shows the toast.
            if (ui.error) showToast(R.string.something_wrong_try_later)
            ui.state.saveResult.once?.let { results ->
                val message = getString(R.string.kyc_field_incorrect)
                // Fields that are not in the results get a null error, which clears an earlier
                // message. Example: with only CITY_IS_INCORRECT, just the city field shows the
                // message.
                address1.error = message.takeIf { KycSaveAddressResult.ADDRESS_1_IS_INCORRECT in results }
                address2.error = message.takeIf { KycSaveAddressResult.ADDRESS_2_IS_INCORRECT in results }
                city.error = message.takeIf { KycSaveAddressResult.CITY_IS_INCORRECT in results }
                postcode.error = message.takeIf { KycSaveAddressResult.ZIP_IS_INCORRECT in results }
                country.error = message.takeIf { KycSaveAddressResult.COUNTRY_IS_INCORRECT in results }
            }
            // On success, the step is handed back to its root, which moves on to the start screen.
            if (ui.success) stepsRoot.stepDone()
        }
    }

    override fun provideIsoCountry(isoCountry: IsoCountry) = viewModel.provideIsoCountry(isoCountry)

    /**
     * Without a code, the save that found the token expired is cancelled.
     */
    override fun onOtpCanceled() = viewModel.cancelSaving()
}
