/*
 * Lists main-account currencies first, then spot and derivatives ones, each marked by whether it
 * is main; WithdrawCurrencyDelegate reports taps back through the two listener methods. A main
 * pick replaces this screen with the screen screenFor picks. A trading pick replaces it with a
 * TransferFragment into the wallet that offers the withdrawal afterwards. TransferFragment's
 * snackbar action also calls screenFor.
 */
package mob.exchange.tech.conn.ui.fragments.withdraw.select_currency

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.data.network.sockets.datasource.NetworkBroadcast
import mob.exchange.tech.conn.domain.common.blockedWithdrawCurrencies
import mob.exchange.tech.conn.domain.models.WithdrawCurrency
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.navigation.NavigationFragment
import mob.exchange.tech.conn.ui.adapters.delagates.DelegateAdapter
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation
import mob.exchange.tech.conn.ui.fragments.transfer.AccountType
import mob.exchange.tech.conn.ui.fragments.transfer.TransferFragment
import mob.exchange.tech.conn.ui.fragments.withdraw.DisabledWithdrawFragment
import mob.exchange.tech.conn.ui.fragments.withdraw.OfflineWithdrawFragment
import mob.exchange.tech.conn.ui.fragments.withdraw.WithdrawFragment
import mob.exchange.tech.conn.ui.fragments.withdraw.select_currency.adapter.WithdrawClickListener
import mob.exchange.tech.conn.ui.fragments.withdraw.select_currency.adapter.WithdrawCurrencyItem
import mob.exchange.tech.conn.ui.fragments.withdraw.select_currency.adapter.delegates.WithdrawCurrencyDelegate
import mob.exchange.tech.conn.utils.Formatter

/**
 * The balances to withdraw from: a main-account one opens its withdrawal, a trading-account one
 * the transfer into the main account first.
 */
class SelectCurrencyWithdrawFragment : BaseFragmentNavigation(R.layout.fragment_select_currency_withdraw), WithdrawClickListener {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.back_button).setOnClickListener { Navigation.goBack() }
        val adapter = DelegateAdapter(WithdrawCurrencyDelegate(this))
        view.findViewById<RecyclerView>(R.id.rvWithdrawCurrencies).also {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        // Read once from RXCache when the view is made; later balance changes do not refresh the
        // list.
        val trading = RXCache.getWithdrawTradingCurrencies() + RXCache.getWithdrawDerivativesCurrencies()
        // Main rows come before trading rows, each list keeping its RXCache order.
        adapter.items = RXCache.getWithdrawMainCurrencies().map { WithdrawCurrencyItem(true, it) } +
            trading.map { WithdrawCurrencyItem(false, it) }
    }

    override fun onMainIsClicked(currency: WithdrawCurrency) {
        Navigation.replaceMyself(screenFor(currency.id))
    }

    override fun onTradingIsClicked(currency: WithdrawCurrency) {
        // The destination is WALLET by name, derivatives are offered only for USDT, and
        // allowWithdraw is true so the snackbar offers the withdrawal after the move.
        Navigation.replaceMyself(TransferFragment.newInstance(currency.id, AccountType.WALLET.name, Formatter.isUSDT(currency.id), true))
    }

    companion object {

        /**
         * The withdrawal of [currencyId] ("currency" argument): blocked in this build, paused while
         * its payouts are off or the network is down, else the form.
         */
        fun screenFor(currencyId: String): NavigationFragment {
            val screen = when {
                // Checked first, on the lower-cased id, so a blocked currency shows the disabled
                // screen even when offline.
                currencyId.lowercase() in blockedWithdrawCurrencies -> DisabledWithdrawFragment()
                // A currency missing from RXCache gives null here, which does not count as paused.
                RXCache.getCurrency(currencyId)?.payoutEnabled == false || NetworkBroadcast.isConnected() == false -> OfflineWithdrawFragment()
                else -> WithdrawFragment()
            }
            // Every one of the three screens gets the id under "currency".
            return screen.apply { arguments = bundleOf("currency" to currencyId) }
        }
    }
}
