/*
 * Builds the transfer screen from its arguments, gives TransferViewModel the starting accounts
 * once, then redraws the two account rows from each state it publishes. The account pickers are
 * child AccountSelectDialogs, and their results come back by request key to set the source or the
 * destination. Balance snapshots from RXCache make the view model recompute its state. A tap on
 * transfer passes the amount text to the view model, whose error and completion events lead to a
 * toast or to onTransferred. The Rx subscription lives with the view and is disposed in
 * onDestroyView.
 */
package mob.exchange.tech.conn.ui.fragments.transfer

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import com.google.android.material.snackbar.Snackbar
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.navigation.flow.FlowTag
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation
import mob.exchange.tech.conn.ui.fragments.trades.TradesFragment
import mob.exchange.tech.conn.ui.fragments.transfer.select_currency.SelectCurrencyTransferFragment
import mob.exchange.tech.conn.ui.fragments.withdraw.select_currency.SelectCurrencyWithdrawFragment
import mob.exchange.tech.conn.utils.ErrorWrapper
import mob.exchange.tech.conn.utils.Formatter
import org.koin.androidx.viewmodel.ext.android.viewModel
import retrofit2.HttpException

/**
 * Moves an amount of one currency between the main, spot and derivatives accounts (derivatives
 * for USDT only). "side" names the account to move into (an AccountType name); "allowWithdraw"
 * offers the withdrawal after a move into the main account.
 */
class TransferFragment : BaseFragmentNavigation(R.layout.fragment_transfer) {

    private val viewModel: TransferViewModel by viewModel()
    /**
     * The account lists the pickers offer, sources first and destinations second; this starts
     * empty and is replaced by each value the view model publishes.
     */
    private var available: Pair<List<AccountType>, List<AccountType>> = emptyList<AccountType>() to emptyList()
    /**
     * Kept so onDestroyView can end the merged balance subscription; each onViewCreated makes a
     * new one.
     */
    private var balanceUpdates: Disposable? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val arguments = requireArguments()
        // A missing currency or side reads as an empty string; an empty side matches no
        // AccountType name, so find hands a null destination to setInitialState.
        val currencyId = arguments.getString(KEY_CURRENCY).orEmpty()
        val side = arguments.getString(KEY_SIDE).orEmpty()
        val allowWithdraw = arguments.getBoolean(KEY_ALLOW_WITHDRAW)
        // One list serves as both sources and destinations; for a non-USDT currency the
        // derivatives account is removed from it.
        val accounts = AccountType.getAvailableTypes().apply { if (!arguments.getBoolean(KEY_IS_USDT)) remove(AccountType.DERIVATIVES) }

        view.findViewById<View>(R.id.back_button).setOnClickListener { Navigation.goBack() }
        view.findViewById<TextView>(R.id.tvTransferCurrency).text = RXCache.getCurrency(currencyId)?.shortName ?: currencyId
        view.findViewById<View>(R.id.layout_title).setOnClickListener {
            // The currency picker gets the same side and allowWithdraw under plain string keys
            // that match KEY_SIDE and KEY_ALLOW_WITHDRAW.
            Navigation.goForward(SelectCurrencyTransferFragment().apply { this.arguments = bundleOf("side" to side, "allowWithdraw" to allowWithdraw) })
        }

        // Set on every view creation, including a recreated one, so the view model's currency
        // always follows the arguments.
        viewModel.currencyId.value = currencyId
        // Only on first creation, so a restored screen does not reset the accounts the user had
        // chosen.
        if (savedInstanceState == null) {
            viewModel.setInitialState(destination = AccountType.values().find { it.name == side }, availableSources = accounts, availableDestinations = accounts)
        }
        viewModel.state.observe(viewLifecycleOwner) { state ->
            view.findViewById<TextView>(R.id.tvSourceTitle).setText(state.source.title)
            // The balance is followed by the raw currency id, not by the short name the title
            // shows.
            view.findViewById<TextView>(R.id.tvSourceBalance).text = "${state.source.getBalance(currencyId)} $currencyId"
            view.findViewById<TextView>(R.id.tvDestinationTitle).setText(state.destination.title)
            view.findViewById<TextView>(R.id.tvDestinationBalance).text = "${state.destination.getBalance(currencyId)} $currencyId"
        }
        viewModel.available.observe(viewLifecycleOwner) { available = it }
        // The balances shown follow each new snapshot of the accounts.
        balanceUpdates = Flowable.merge(RXCache.onBalanceSnapshot, RXCache.onTradingBalanceSnapshot, RXCache.onDerivativesBalanceSnapshot)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { viewModel.setState() }

        // Each picker has its own request key, used as the dialog tag and the result key, so the
        // listeners below can tell a source pick from a destination pick.
        view.findViewById<View>(R.id.layoutSource).setOnClickListener { selectAccount(currencyId, available.first, REQUEST_SOURCE) }
        view.findViewById<View>(R.id.layoutDestination).setOnClickListener { selectAccount(currencyId, available.second, REQUEST_DESTINATION) }
        childFragmentManager.setFragmentResultListener(REQUEST_SOURCE, viewLifecycleOwner) { _, result ->
            viewModel.setState(source = AccountType.valueOf(result.getString(AccountSelectDialog.KEY_ACCOUNT_TYPE)!!))
        }
        childFragmentManager.setFragmentResultListener(REQUEST_DESTINATION, viewLifecycleOwner) { _, result ->
            viewModel.setState(destination = AccountType.valueOf(result.getString(AccountSelectDialog.KEY_ACCOUNT_TYPE)!!))
        }
        view.findViewById<View>(R.id.btnSwitch).setOnClickListener { viewModel.switchAccounts() }
        view.findViewById<View>(R.id.btnTransfer).setOnClickListener {
            // The amount is passed as raw text, exactly as typed.
            viewModel.transfer(view.findViewById<EditText>(R.id.etTransferAmount).text.toString())
        }

        viewModel.onError.observe(viewLifecycleOwner) { event ->
            val error = event.once ?: return@observe
            ErrorWrapper.onError(error)
            // An HTTP error shows the message ErrorWrapper extracts; any other error, or a null
            // message, falls back to transfer_failed.
            val message = (error as? HttpException)?.let(ErrorWrapper::message) ?: getString(R.string.transfer_failed)
            Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
        }
        viewModel.transferComplete.observe(viewLifecycleOwner) { event ->
            event.once?.let { onTransferred(it, currencyId, allowWithdraw) }
        }
    }

    override fun onDestroyView() {
        // Disposed before the view goes, so later snapshots no longer call setState.
        balanceUpdates?.dispose()
        super.onDestroyView()
    }

    private fun selectAccount(currencyId: String, accounts: List<AccountType>, requestKey: String) {
        AccountSelectDialog().apply {
            arguments = bundleOf(
                AccountSelectDialog.KEY_CURRENCY to currencyId,
                AccountSelectDialog.KEY_ACCOUNTS to accounts.map { it.name }.toTypedArray(),
                AccountSelectDialog.KEY_REQUEST_KEY to requestKey
            )
        }.show(childFragmentManager, requestKey)
    }

    /**
     * Into the spot account: the pairs to trade it in. Else a note, with the way on to the
     * withdrawal after a move into the main account where that is allowed.
     */
    private fun onTransferred(result: TransfersCompletionResult, currencyId: String, allowWithdraw: Boolean) {
        // Clears the amount field; if the view is already gone, the safe calls skip this.
        view?.findViewById<EditText>(R.id.etTransferAmount)?.setText("")
        // E.g. 0.5 of a cached currency reads as Formatter's form of 0.5 followed by its short
        // name; an uncached one shows the id instead.
        val sum = "${Formatter.amount(result.amount)} ${RXCache.getCurrency(currencyId)?.shortName ?: currencyId}"
        val message = getString(R.string.transfer_done, getString(result.source.title), getString(result.destination.title))
        // A move into SPOT shows the trading dialog and returns early, so no snackbar appears.
        if (result.destination == AccountType.SPOT) {
            TransferToTradingSuccessDialog(requireContext(), currencyId).apply {
                toTrades = { symbol -> Navigation.setActiveFlow(FlowTag.EXCHANGE, TradesFragment.getInstance(symbol)) }
                viewMorePairs = { Navigation.setActiveFlow(FlowTag.MARKETS) }
            }.show(message, sum)
            return
        }
        Snackbar.make(requireView(), "$message: $sum", Snackbar.LENGTH_LONG).apply {
            // The withdraw action appears only for a move into WALLET with allowWithdraw set; it
            // replaces this screen with the screen screenFor picks.
            if (result.destination == AccountType.WALLET && allowWithdraw) {
                setAction(R.string.withdraw) { Navigation.replaceMyself(SelectCurrencyWithdrawFragment.screenFor(currencyId)) }
            }
        }.show()
    }

    companion object {
        private const val KEY_CURRENCY = "currency"
        private const val KEY_SIDE = "side"
        private const val KEY_IS_USDT = "isUsdt"
        private const val KEY_ALLOW_WITHDRAW = "allowWithdraw"
        /**
         * Request keys of the two account pickers.
         */
        private const val REQUEST_SOURCE = "transferSource"
        private const val REQUEST_DESTINATION = "transferDestination"

        /**
         * A null currencyId is stored as null and read back as an empty string in onViewCreated.
         */
        fun newInstance(currencyId: String?, side: String, isUsdt: Boolean, allowWithdraw: Boolean) = TransferFragment().apply {
            arguments = bundleOf(KEY_CURRENCY to currencyId, KEY_SIDE to side, KEY_IS_USDT to isUsdt, KEY_ALLOW_WITHDRAW to allowWithdraw)
        }
    }
}
