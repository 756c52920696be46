/*
 * Sends the old and new password fields to ChangePasswordViewModel. Once passwordChanged has a
 * value, it shows a toast and goes back; the Boolean inside the event is not checked.
 */
package mob.exchange.tech.conn.ui.fragments.auth.password.change

import android.os.Bundle
import android.view.View
import android.widget.Toast
import org.koin.androidx.viewmodel.ext.android.viewModel
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.ui.fragments.auth.AuthFragment

/**
 * Changes the password of the logged-in account, then goes back.
 */
class ChangePasswordFragment : AuthFragment(R.layout.fragment_change_password) {

    override val viewModel: ChangePasswordViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onClick(R.id.btn_save) { viewModel.change(text(R.id.et_old_password), text(R.id.et_new_password)) }
        viewModel.passwordChanged.observe(viewLifecycleOwner) {
            Toast.makeText(requireContext(), R.string.auth_password_changed, Toast.LENGTH_SHORT).show()
            // Goes back one step, with no flow tag, to whatever screen opened this one.
            Navigation.goBack()
        }
    }
}
