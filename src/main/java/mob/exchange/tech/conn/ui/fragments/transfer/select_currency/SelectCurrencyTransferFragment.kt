/*
 * A transfer currency picker that lists the cached balances instead of bare currencies and, on a
 * tap, swaps itself for the transfer screen of that currency. The side and allowWithdraw arguments
 * are read before the base setup runs, and both are passed on with every tap. getSourceCurrencies
 * fills the balance adapter as a side effect and returns all cached currencies. onTextChanged
 * narrows the same filtered balance list in that adapter by prefix.
 */
package mob.exchange.tech.conn.ui.fragments.transfer.select_currency

import android.os.Bundle
import android.view.View
import android.widget.TextView

import java.util.Locale

import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.data.network.rest.dto.BalanceResponse
import mob.exchange.tech.conn.data.network.rest.dto.CurrencyResponse
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.ui.fragments.transfer.TransferFragment
import mob.exchange.tech.conn.utils.Formatter

class SelectCurrencyTransferFragment : SelectCurrencyFragment() {

    /**
     * Passed unchanged to the transfer screen; stays empty when no "side" argument is given.
     */
    var side: String = ""
    var allowWithdraw = true

    /**
     * The casts in getSourceCurrencies and onTextChanged need this to stay a
     * BalanceCurrenciesRecyclerAdapter, or they throw ClassCastException.
     */
    override var adapter: CurrenciesAdapter = BalanceCurrenciesRecyclerAdapter(onItemClick())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        arguments?.let {
            side = it.getString("side", "")
            allowWithdraw = it.getBoolean("allowWithdraw", true)
        }
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.select_currency_title).text = getString(R.string.transfer)
    }

    override fun onItemClick() =  View.OnClickListener { view ->
        val id = view.tag.toString()
        val fragment = TransferFragment.newInstance(id, side, Formatter.isUSDT(id), allowWithdraw)
        Navigation.replaceMyself(fragment)
    }

    override fun getSourceCurrencies(): List<CurrencyResponse> {
        val balanceAdapter = adapter as BalanceCurrenciesRecyclerAdapter
        // USDT20 and USDTBSC balances are left out of the list
        balanceAdapter.setData(getAllBalances())
        return RXCache.getAllCurrencies()
    }

    /** The balances, minus the two USDT variants, for the list and its search alike. */
    private fun getAllBalances(): List<BalanceResponse> {
        return RXCache.getAllBalances().filter { it.currencyId != "USDT20" && it.currencyId != "USDTBSC" }
    }

    override fun onTextChanged(text: String) {
        val balanceAdapter = adapter as BalanceCurrenciesRecyclerAdapter
        // An empty query shows the full list again.
        if (text.isEmpty()) {
            balanceAdapter.setFilteredData(getAllBalances())
            return
        }
        // Slashes are dropped and the query is upper-cased, so "us/d" becomes "USD".
        val newText = text.replace("/", "").uppercase(Locale.getDefault())
        val matches = mutableListOf<BalanceResponse>()
        getAllBalances().forEach {
            val coinName = it.currencyName.uppercase(Locale.getDefault())
            // Only prefixes of the id or the name match, ignoring case: "ETH" matches a name of
            // "Ethereum", but "REUM" matches nothing.
            if(it.currencyId.indexOf(newText, 0, true) == 0 || coinName.indexOf(newText, 0, true) == 0)
                matches.add(it)
        }
        balanceAdapter.setFilteredData(matches)
    }
}
