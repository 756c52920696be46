/*
 * Builds the account screen from three LiveData of its view model. The login state swaps the login
 * prompt for the balances block. The estimate fills the two totals, and each balance list replaces
 * the adapter's rows. The buttons call Navigation.goForward with no flow named, except login,
 * which names FlowTag.LOGIN. A row passes its currency code to CurrencyDetailFragment under the
 * key "currency".
 */
package mob.exchange.tech.conn.ui.fragments.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.domain.models.account.CurrencyBalances
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.navigation.flow.FlowTag
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation
import mob.exchange.tech.conn.ui.fragments.auth.login_signup.LoginRegFragment
import mob.exchange.tech.conn.ui.fragments.currency.detail.CurrencyDetailFragment
import mob.exchange.tech.conn.ui.fragments.currency.detail.SelectCurrencyFragment
import mob.exchange.tech.conn.ui.fragments.home.view.settings.SettingsFragment
import mob.exchange.tech.conn.ui.fragments.deposit.SelectDepositCurrencyFragment
import mob.exchange.tech.conn.ui.fragments.transfer.select_currency.SelectCurrencyTransferFragment
import mob.exchange.tech.conn.ui.fragments.withdraw.select_currency.SelectCurrencyWithdrawFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The first screen of the ACCOUNT flow: the total estimated balance and each currency's balance
 * in the main, spot trading and derivatives accounts; a currency opens its detail. Deposit,
 * withdraw and transfer start with picking the currency. Logged out, it offers the login.
 */
class AccountFragment : BaseFragmentNavigation(R.layout.fragment_account) {

    /**
     * Scoped to the fragment, not its view, so the data survives a view being rebuilt when back
     * returns here.
     */
    private val viewModel: AccountViewModel by viewModel()
    /**
     * Kept across views; each onViewCreated attaches it to the new RecyclerView.
     */
    private val adapter = BalancesAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.rvBalances).also {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        // Named LOGIN because that flow's root has no first screen, so LoginRegFragment becomes
        // its first.
        view.findViewById<View>(R.id.btnLogin).setOnClickListener { Navigation.goForward(LoginRegFragment(), FlowTag.LOGIN) }
        view.findViewById<View>(R.id.btnCurrencies).setOnClickListener { Navigation.goForward(SelectCurrencyFragment()) }
        view.findViewById<View>(R.id.btnSettings).setOnClickListener { Navigation.goForward(SettingsFragment()) }
        view.findViewById<View>(R.id.btnDeposit).setOnClickListener { Navigation.goForward(SelectDepositCurrencyFragment()) }
        view.findViewById<View>(R.id.btnWithdraw).setOnClickListener { Navigation.goForward(SelectCurrencyWithdrawFragment()) }
        view.findViewById<View>(R.id.btnTransfer).setOnClickListener { Navigation.goForward(SelectCurrencyTransferFragment()) }
        // Tied to the view's lifecycle, so observers end with the view and a rebuilt view receives
        // the latest value again. Until the first value arrives, both blocks keep the visibility
        // set in the layout.
        viewModel.isLoggedIn.observe(viewLifecycleOwner) { loggedIn ->
            view.findViewById<View>(R.id.layoutLogin).isVisible = !loggedIn
            view.findViewById<View>(R.id.layoutBalances).isVisible = loggedIn
        }
        viewModel.estimate.observe(viewLifecycleOwner) {
            // The format strings take the btc and usdt fields of the same estimate.
            view.findViewById<TextView>(R.id.tvEstimateBtc).text = getString(R.string.account_estimate_btc, it.btc)
            view.findViewById<TextView>(R.id.tvEstimateUsdt).text = getString(R.string.account_estimate_usdt, it.usdt)
        }
        // Every new list goes through setBalances and redraws the whole list.
        viewModel.balances.observe(viewLifecycleOwner, adapter::setBalances)
    }

    private class BalancesAdapter : RecyclerView.Adapter<BalancesAdapter.Holder>() {

        private var balances = listOf<CurrencyBalances>()

        class Holder(view: View) : RecyclerView.ViewHolder(view)

        fun setBalances(balances: List<CurrencyBalances>) {
            this.balances = balances
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_account_balance, parent, false))

        override fun getItemCount() = balances.size

        /**
         * Views are looked up on each bind, since Holder caches none.
         */
        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = balances[position]
            val view = holder.itemView
            view.findViewById<TextView>(R.id.tvCurrency).text = item.currency
            view.findViewById<TextView>(R.id.tvMain).text = item.main
            view.findViewById<TextView>(R.id.tvSpot).text = item.spot
            view.findViewById<TextView>(R.id.tvDerivatives).text = item.derivatives
            // Set again on each bind, so a reused row opens its current currency, not the one it
            // showed before.
            view.setOnClickListener {
                // The key "currency" must match the one CurrencyDetailFragment reads its argument
                // by.
                Navigation.goForward(CurrencyDetailFragment().apply { arguments = bundleOf("currency" to item.currency) })
            }
        }
    }
}
