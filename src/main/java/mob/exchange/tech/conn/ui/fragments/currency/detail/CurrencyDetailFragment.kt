/*
 * Binds the currency detail screen to CurrencyDetailViewModel. Observers for each account balance,
 * the names, the pairs and the history are registered first. Then the view model gets the currency
 * id and, on a fresh start only, is asked to load. The buttons hand off to the conversion,
 * deposit, withdrawal and transfer screens, each built with values read from the cache or the view
 * model at tap time.
 */
package mob.exchange.tech.conn.ui.fragments.currency.detail

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.data.shedulers.ApiRightsStateScheduler
import mob.exchange.tech.conn.domain.common.availableUSDTConvertCurrencies
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation
import mob.exchange.tech.conn.ui.fragments.converter.ConverterFragment
import mob.exchange.tech.conn.ui.fragments.deposit.DepositFragment
import mob.exchange.tech.conn.ui.fragments.transfer.AccountType
import mob.exchange.tech.conn.ui.fragments.transfer.TransferFragment
import mob.exchange.tech.conn.ui.fragments.withdraw.select_currency.SelectCurrencyWithdrawFragment
import mob.exchange.tech.conn.utils.Formatter
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * One currency (argument "currency", its id): its balance in each account, the pairs it trades in
 * and its transaction history. USDT and its issues on other chains can be converted into each
 * other from here; it is deposited, withdrawn and moved between the accounts from here too.
 */
class CurrencyDetailFragment : BaseFragmentNavigation(R.layout.fragment_currency_detail) {

    private val viewModel: CurrencyDetailViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing argument gives an empty id, which goes to the view model like any other.
        val currency = requireArguments().getString("currency").orEmpty()
        val adapter = CurrencyHistoryDetailAdapter()
        view.findViewById<RecyclerView>(R.id.rvHistory).also {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        fun show(id: Int, text: String) {
            view.findViewById<TextView>(id).text = text
        }
        viewModel.getMainBalance().observe(viewLifecycleOwner) { show(R.id.tvMainBalance, it) }
        viewModel.getTradingBalance().observe(viewLifecycleOwner) { show(R.id.tvTradingBalance, it) }
        viewModel.getDerivativesBalance().observe(viewLifecycleOwner) { show(R.id.tvDerivativesBalance, it) }
        viewModel.getOrdersBalance().observe(viewLifecycleOwner) { show(R.id.tvOrdersBalance, it) }
        viewModel.getCurrency().observe(viewLifecycleOwner) { show(R.id.tvFullName, it.fullName) }
        // Pair names are joined with the default ", " separator.
        viewModel.getExchangePairs().observe(viewLifecycleOwner) { pairs -> show(R.id.tvPairs, pairs.joinToString { it.name }) }
        viewModel.getTransactionHistory().observe(viewLifecycleOwner, adapter::setHistory)
        viewModel.showError.observe(viewLifecycleOwner) {
            if (it.once) Toast.makeText(requireContext(), R.string.currency_detail_error, Toast.LENGTH_SHORT).show()
        }

        // USDT converts into its issues on other chains, and back, in the main account.
        val conversions = availableUSDTConvertCurrencies.filter { it != currency && it in RXCache.currencies }
        view.findViewById<View>(R.id.btnConvert).apply {
            // Shown only for a USDT currency that has at least one target left after filtering.
            isVisible = Formatter.isUSDT(currency) && conversions.isNotEmpty()
            setOnClickListener { Navigation.goForward(ConverterFragment.newInstance(currency, conversions)) }
        }

        view.findViewById<View>(R.id.btnDeposit).setOnClickListener {
            // True only when the cached currency says deposits are off; an uncached currency
            // counts as online, since null == false is false.
            val offline = RXCache.getCurrency(currency)?.payinEnabled == false
            Navigation.goForward(DepositFragment().apply { arguments = bundleOf("currency" to currency, "offline" to offline) })
        }
        view.findViewById<View>(R.id.btnWithdraw).setOnClickListener { Navigation.goForward(SelectCurrencyWithdrawFragment.screenFor(currency)) }
        // Into the spot account while the main one holds some, else back into the main one.
        view.findViewById<View>(R.id.btnTransfer).setOnClickListener {
            val side = if (viewModel.isMainBalanceEmpty()) AccountType.WALLET else AccountType.SPOT
            // Withdrawal counts as allowed unless the state is DENIED, and that includes while it
            // is still null.
            val allowWithdraw = viewModel.getApiRightWithdraw().value != ApiRightsStateScheduler.State.DENIED
            // The side is passed by its enum name, so renaming an AccountType constant changes
            // what TransferFragment receives.
            Navigation.goForward(TransferFragment.newInstance(currency, side.name, Formatter.isUSDT(currency), allowWithdraw))
        }

        // Set before the name is read and data is requested, so both work on this currency's id.
        viewModel.currencyId = currency
        show(R.id.tvCurrencyName, viewModel.getCurrencyName())
        // Data is requested only on a fresh start. After a configuration change the same view
        // model's LiveData replays its last values to the new observers.
        if (savedInstanceState == null) viewModel.requestData()
    }
}
