/*
 * Reuses the currency list screen with the view model bound under VM_ALL, hides the list title,
 * and opens a currency's detail screen when a row is tapped.
 */
package mob.exchange.tech.conn.ui.fragments.currency.detail

import android.os.Bundle
import android.view.View
import android.widget.TextView
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.network.rest.dto.CurrencyResponse
import mob.exchange.tech.conn.di.CurrencyListViewModelTag
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.ui.fragments.currency.select_currency.CurrencyListFragment
import mob.exchange.tech.conn.ui.fragments.currency.select_currency.CurrencyListViewModel
import mob.exchange.tech.conn.utils.extensions.gone
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named

class SelectCurrencyFragment : CurrencyListFragment() {

    override val viewModel: CurrencyListViewModel by viewModel(named(CurrencyListViewModelTag.VM_ALL.name))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getView() is non-null here because onViewCreated runs after the view has been created.
        getView()!!.findViewById<TextView>(R.id.tvCurrencyListTitle).gone()
    }

    /**
     * Passes the tapped currency's id under the "currency" argument key, then replaces this
     * fragment with the detail screen through Navigation.
     */
    override fun onItemClick(currency: CurrencyResponse) {
        val fragment = CurrencyDetailFragment().apply {
            arguments = Bundle().apply {
                putString("currency", currency.id)
            }
        }
        Navigation.replaceMyself(fragment)
    }
}
