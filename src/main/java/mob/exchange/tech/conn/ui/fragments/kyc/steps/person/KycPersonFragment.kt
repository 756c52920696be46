/*
 * Fills the person form from the view model's state, writes every text edit back to it, and saves
 * on tap. Nationality arrives from KycSelectCountryDialog through provideIsoCountry. After a save,
 * the field errors are read once from saveResult. Each field shows the message only if its code is
 * in the set, and the others are cleared.
 */
package mob.exchange.tech.conn.ui.fragments.kyc.steps.person

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.domain.models.kyc.IsoCountry
import mob.exchange.tech.conn.domain.models.kyc.KycSavePersonResult
import mob.exchange.tech.conn.ui.fragments.kyc.KycBaseFragment
import mob.exchange.tech.conn.ui.fragments.kyc.select_country.IsoCountryProvider
import mob.exchange.tech.conn.ui.fragments.kyc.select_country.KycSelectCountryDialog
import mob.exchange.tech.conn.utils.extensions.showToast
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The person step: names, birthday (MM/DD/YYYY) and nationality; refused fields show their error. */
class KycPersonFragment : KycBaseFragment(R.layout.fragment_kyc_person), IsoCountryProvider {

    override val viewModel: KycPersonViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val firstName = view.findViewById<EditText>(R.id.et_first_name)
        val lastName = view.findViewById<EditText>(R.id.et_last_name)
        val birthday = view.findViewById<EditText>(R.id.et_birthday)
        val nationality = view.findViewById<TextView>(R.id.tv_nationality)
        val save = view.findViewById<View>(R.id.btn_save)
        // Prefilled before the text listeners are attached, so these setText calls do not echo
        // back through updateState.
        viewModel.state.value?.state?.let {
            firstName.setText(it.firstName)
            lastName.setText(it.lastName)
            birthday.setText(it.birthDay)
        }
        listOf(firstName, lastName, birthday).forEach { field ->
            field.doAfterTextChanged {
                // Any change sends all three fields together, so the state always holds the full
                // current form.
                viewModel.updateState(firstName.text.toString(), lastName.text.toString(), birthday.text.toString())
            }
        }
        nationality.setOnClickListener { KycSelectCountryDialog().show(childFragmentManager, null) }
        save.setOnClickListener { viewModel.save() }
        viewModel.state.observe(viewLifecycleOwner) { ui ->
            nationality.text = ui.state.nationality?.country
            // Re-evaluated only when the state emits, so it relies on updateState and
            // setIsoCountry publishing a new state.
            save.isEnabled = !ui.inProgress && viewModel.dataIsFilled()
            view.findViewById<View>(R.id.progress).isVisible = ui.inProgress
            if (ui.error) showToast(R.string.something_wrong_try_later)
            // Read once, so the errors are applied a single time. For example, a result holding
            // only BIRTHDAY_IS_INVALID marks the birthday field and clears the other three.
            ui.state.saveResult.once?.let { results ->
                val message = getString(R.string.kyc_field_incorrect)
                firstName.error = message.takeIf { KycSavePersonResult.FIRST_NAME_IS_INVALID in results }
                lastName.error = message.takeIf { KycSavePersonResult.LAST_NAME_IS_INVALID in results }
                birthday.error = message.takeIf { KycSavePersonResult.BIRTHDAY_IS_INVALID in results }
                nationality.error = message.takeIf { KycSavePersonResult.NATIONALITY_IS_INVALID in results }
            }
            if (ui.success) stepsRoot.stepDone()
        }
    }

    /**
     * The chosen country goes into the view model, and the observer then shows its name.
     */
    override fun provideIsoCountry(isoCountry: IsoCountry) = viewModel.setIsoCountry(isoCountry)

    override fun onOtpCanceled() = viewModel.cancelSaving()
}
