/*
 * Collects the country and the phone number, saves them through the view model, and opens the code
 * screen when the number is accepted. The country comes back from KycSelectCountryDialog through
 * provideIsoCountry into the view model's country LiveData, which also enables Send. The save
 * result is read through `once`, so navigation or a field error happens one time even if the state
 * is delivered again.
 */
package mob.exchange.tech.conn.ui.fragments.kyc.steps.mobile

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.network.rest.dto.kyc.mobile.KycSaveMobileResult
import mob.exchange.tech.conn.domain.models.kyc.IsoCountry
import mob.exchange.tech.conn.ui.fragments.kyc.KycBaseFragment
import mob.exchange.tech.conn.ui.fragments.kyc.select_country.IsoCountryProvider
import mob.exchange.tech.conn.ui.fragments.kyc.select_country.KycSelectCountryDialog
import mob.exchange.tech.conn.ui.fragments.kyc.steps.mobile.verify.KycVerifyMobileFragment
import mob.exchange.tech.conn.utils.extensions.showToast
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The mobile step: the country and the number, which the server then texts a code. */
class KycMobileFragment : KycBaseFragment(R.layout.fragment_kyc_mobile), IsoCountryProvider {

    override val viewModel: KycMobileViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val country = view.findViewById<TextView>(R.id.tv_country)
        val phone = view.findViewById<EditText>(R.id.et_phone)
        val send = view.findViewById<View>(R.id.btn_send)
        country.setOnClickListener { KycSelectCountryDialog().show(childFragmentManager, null) }
        send.setOnClickListener { viewModel.save(phone.text.toString()) }
        // Send is enabled only once a country has arrived, and nothing here disables it again.
        viewModel.country.observe(viewLifecycleOwner) {
            // Shows the country with its calling code, taken from phoneNumber.
            country.text = getString(R.string.kyc_country_code, it.country, it.phoneNumber)
            send.isEnabled = true
        }
        viewModel.state.observe(viewLifecycleOwner) { state ->
            view.findViewById<View>(R.id.progress).isVisible = state.inProgress
            if (state.error) showToast(R.string.something_wrong_try_later)
            // `once` gives null when there is no result (in progress, failed or cancelled) or when
            // it has already been read, and null does nothing.
            when (state.state?.once) {
                // Passes the calling code, or "" with no country, and the number as typed now, not
                // as it was saved.
                KycSaveMobileResult.OK -> stepsRoot.showScreen(
                    KycVerifyMobileFragment.getInstance(viewModel.country.value?.phoneNumber ?: "", phone.text.toString())
                )
                KycSaveMobileResult.INCORRECT_NUMBER -> phone.error = getString(R.string.kyc_phone_incorrect)
                null -> Unit
            }
        }
    }

    /**
     * Setting the value triggers the country observer above, which updates the label and enables
     * Send.
     */
    override fun provideIsoCountry(isoCountry: IsoCountry) {
        viewModel.country.value = isoCountry
    }

    override fun onOtpCanceled() = viewModel.cancelSaving()
}
