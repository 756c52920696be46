/*
 * Shows a bottom sheet listing account types, each with its available balance in one currency, and
 * reports the one the user taps back to the caller. The caller passes the currency id, the account
 * names, and a request key as arguments. onViewCreated turns the names into AccountType constants
 * and builds one AccountItem per constant. A tap posts a fragment result under the request key,
 * carrying the chosen constant's name, and then closes the sheet.
 */
package mob.exchange.tech.conn.ui.fragments.transfer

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

class AccountSelectDialog : BottomSheetDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = layoutInflater.inflate(R.layout.transfer_account_select_dialog, null)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val currencyId = arguments?.getString(KEY_CURRENCY)
        // Each name must match an AccountType constant exactly, because valueOf throws on any
        // other name. With no account array the method returns early and the list stays empty.
        val accounts = arguments?.getStringArray(KEY_ACCOUNTS)?.map { AccountType.valueOf(it) } ?: return
        val accountItems = accounts.map { accountType ->
            AccountItem(
                type = accountType,
                title = getString(accountType.title),
                balance = "${accountType.getBalance(currencyId)} $currencyId"
            )
        }

        view.findViewById<RecyclerView>(R.id.accountList).apply {
            layoutManager = LinearLayoutManager(requireContext())
            // The result bundle holds only the enum name, so the receiver must read it back with
            // AccountType.valueOf.
            adapter = AccountsAdapter(accountItems) { accountType ->
                setFragmentResult(
                    arguments?.getString(KEY_REQUEST_KEY) ?: "",
                    bundleOf(KEY_ACCOUNT_TYPE to accountType.name)
                )
                // Dismissing after setFragmentResult means the caller's listener gets the choice
                // as the sheet closes.
                dismiss()
            }
        }
    }

    companion object {
        const val KEY_CURRENCY = "KEY_CURRENCY"
        const val KEY_ACCOUNTS = "KEY_ACCOUNTS"
        const val KEY_REQUEST_KEY = "KEY_REQUEST_KEY"
        const val KEY_ACCOUNT_TYPE = "KEY_ACCOUNT_TYPE"
    }
}
