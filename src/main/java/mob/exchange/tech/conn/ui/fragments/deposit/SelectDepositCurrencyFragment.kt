/*
 * Opens the deposit screen for the currency picked from the inherited list, passing the currency's
 * id and whether pay-in is unavailable.
 */
package mob.exchange.tech.conn.ui.fragments.deposit

import android.os.Bundle
import mob.exchange.tech.conn.data.network.rest.dto.CurrencyResponse
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.ui.fragments.currency.select_currency.CurrencyListFragment

class SelectDepositCurrencyFragment : CurrencyListFragment() {
    override fun onItemClick(currency: CurrencyResponse) {
        Navigation.replaceMyself(DepositFragment().apply {
            arguments = Bundle().apply {
                putString("currency", currency.id)
                // The flag is inverted: a currency with payinEnabled false arrives at
                // DepositFragment as offline true.
                putBoolean("offline", !currency.payinEnabled)
            }
        })
    }
}
