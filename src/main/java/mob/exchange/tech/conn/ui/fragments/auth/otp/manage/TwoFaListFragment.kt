/*
 * Lists the account's two-factor entries, reloading them each time the screen becomes visible.
 * Tapping an entry pushes ConfirmDeleteOtpFragment with its id. The create button decides its path
 * from the loaded list. The creation flow answers through onActivityResult, which stores a
 * returned access token in Settings.
 */
package mob.exchange.tech.conn.ui.fragments.auth.otp.manage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.storage.hawk.Settings
import mob.exchange.tech.conn.domain.models.auth.otp.OtpStatus
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation
import mob.exchange.tech.conn.ui.fragments.auth.otp.create.OtpCreateRootFragment
import mob.exchange.tech.conn.ui.fragments.auth.otp.manage.confirm.ConfirmDeleteOtpFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The account's two-factor entries with their status. A new entry is created in
 * OtpCreateRootFragment: the first one from its description, a further one with the current code
 * (`et_code`). An entry is deleted with its code in ConfirmDeleteOtpFragment.
 */
class TwoFaListFragment : BaseFragmentNavigation(R.layout.fragment_two_fa_list) {

    private val viewModel: ManageOtpViewModel by viewModel()

    private val adapter = OtpAdapter { Navigation.goForward(ConfirmDeleteOtpFragment.getInstance(it.id)) }

    /**
     * True only when the loaded list holds at least one ACTIVE entry. Before loading, or with a
     * null list, it is false, which hides the code field and sends the create button down the
     * first-creation path.
     */
    private val otpIsOn: Boolean
        get() = viewModel.otpList.value?.list?.any { it.status == OtpStatus.ACTIVE } == true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.rv_otp).adapter = adapter
        val code = view.findViewById<EditText>(R.id.et_code)
        val progress = view.findViewById<View>(R.id.progress)
        val error = view.findViewById<TextView>(R.id.tv_error)
        viewModel.otpList.observe(viewLifecycleOwner) { state ->
            state.list?.let { adapter.setOtpList(it) }
            code.isVisible = otpIsOn
            progress.isVisible = state.inProgress
            error.text = if (state.isError) getString(R.string.auth_request_failed) else null
        }
        viewModel.createTwoFaState.observe(viewLifecycleOwner) { state ->
            // Cleared once the creation opens, so that a view made again does not open it twice.
            state ?: return@observe
            progress.isVisible = state.inProgress
            error.text = if (state.isError) getString(R.string.otp_create_refused) else null
            // When the request returns an entry, the flow opens with it. openCreation clears
            // createTwoFaState first, so this observer next receives null and stops at the check
            // above.
            state.result?.let { openCreation(OtpCreateRootFragment.getInstanceForCreate(it)) }
        }
        view.findViewById<View>(R.id.btn_create).setOnClickListener {
            // With an active entry the view model must first create the entry with the current
            // code, and the flow opens from the observer above; without one, the flow opens at
            // once.
            if (otpIsOn) viewModel.createOtp(code.text.toString().trim())
            else openCreation(OtpCreateRootFragment.getInstanceForFirstCreate())
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        // Reloads on every return to visibility, so a deletion or creation finished in another
        // screen shows when the list comes back.
        if (visible) viewModel.loadOtpList()
    }

    private fun openCreation(fragment: OtpCreateRootFragment) {
        viewModel.createTwoFaState.value = null
        // The request code lets onActivityResult recognise the answer from this creation flow.
        fragment.setTargetFragment(this, CREATE_OTP_REQUEST)
        Navigation.goForward(fragment)
    }

    /** A verified creation brings the access token the server issued with it. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != CREATE_OTP_REQUEST || resultCode != Activity.RESULT_OK) return
        // A missing intent, a missing extra or an empty string leaves the stored access token
        // unchanged; only a non-empty token replaces Settings.accessToken.
        data?.getStringExtra(OtpCreateRootFragment.ACCESS_TOKEN_KEY)?.takeIf { it.isNotEmpty() }?.let { Settings.accessToken = it }
    }

    private companion object {
        const val CREATE_OTP_REQUEST = 1
    }
}
