/*
 * Creation step that shows the backup code the view model took from the shared creation cache. It
 * copies the code on request with a toast, and on next asks the parent OtpCreateRootFragment to
 * show the saving step.
 */
package mob.exchange.tech.conn.ui.fragments.auth.otp.create.backup_code

import android.os.Bundle
import android.view.View
import android.widget.TextView
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation
import mob.exchange.tech.conn.ui.fragments.auth.otp.create.OtpCreateRootFragment
import mob.exchange.tech.conn.utils.extensions.copyText
import mob.exchange.tech.conn.utils.extensions.showToast
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The backup code of the new entry, to write down or copy: it sets the authenticator up again.
 */
class OtpBackupCodeFragment : BaseFragmentNavigation(R.layout.fragment_otp_backup_code) {

    private val viewModel: OtpBackupCodeViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tv_backup_code).text = viewModel.backupCode
        view.findViewById<View>(R.id.btn_copy).setOnClickListener {
            copyText(getString(R.string.otp_backup_code), viewModel.backupCode)
            showToast(R.string.otp_backup_code_copied)
        }
        // The cast requires this screen to be a child of OtpCreateRootFragment; under any other
        // parent the click throws ClassCastException.
        view.findViewById<View>(R.id.btn_next).setOnClickListener {
            (parentFragment as OtpCreateRootFragment).showSavingScreen()
        }
    }
}
