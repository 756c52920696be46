/*
 * Sends the new password to RecoveryNewPasswordViewModel and, once passwordSet has a value, shows
 * a toast and returns to the login screen.
 */
package mob.exchange.tech.conn.ui.fragments.auth.password.recovery.new_password

import android.os.Bundle
import android.view.View
import android.widget.Toast
import org.koin.androidx.viewmodel.ext.android.viewModel
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.ui.fragments.auth.AuthFragment
import mob.exchange.tech.conn.ui.fragments.auth.login_signup.login.LoginFragment

/**
 * The last step of password recovery: the new password. The login screen follows, to log in with it.
 */
class RecoveryNewPasswordFragment : AuthFragment(R.layout.fragment_recovery_new_password) {

    override val viewModel: RecoveryNewPasswordViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onClick(R.id.btn_save) { viewModel.save(text(R.id.et_password)) }
        viewModel.passwordSet.observe(viewLifecycleOwner) {
            Toast.makeText(requireContext(), R.string.auth_password_set, Toast.LENGTH_SHORT).show()
            // goBackTo receives LoginFragment's class instead of stepping back one screen, so the
            // flow ends on the login screen where the new password is used.
            Navigation.goBackTo(LoginFragment::class.java)
        }
    }
}
