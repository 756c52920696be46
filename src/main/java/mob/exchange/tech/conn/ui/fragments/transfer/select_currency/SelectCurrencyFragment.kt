/*
 * Sets up the shared currency-picker screen and leaves its content to subclasses: the adapter
 * fills the list, onTextChanged receives each search edit, and getSourceCurrencies runs once per
 * view creation. The adapter must exist before onViewCreated, because it is attached there.
 */
package mob.exchange.tech.conn.ui.fragments.transfer.select_currency

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.network.rest.dto.CurrencyResponse
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation

/**
 * A searchable list of currencies to pick one from; the subclass brings the list, its rows and
 * what a pick and a search do.
 */
abstract class SelectCurrencyFragment : BaseFragmentNavigation(R.layout.fragment_select_currency_transfer) {

    abstract var adapter: CurrenciesAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.back_button).setOnClickListener { Navigation.goBack() }
        view.findViewById<RecyclerView>(R.id.rvSelectCurrency).also {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        // Fires after every edit, clearing included, with the full current text.
        view.findViewById<EditText>(R.id.etSearch).doAfterTextChanged { onTextChanged(it.toString()) }
        // Called after the adapter is attached, so whatever it fills shows in the list.
        getSourceCurrencies()
    }

    abstract fun onItemClick(): View.OnClickListener

    /** Fills the list; returns the currencies it is made of. */
    abstract fun getSourceCurrencies(): List<CurrencyResponse>

    abstract fun onTextChanged(text: String)
}
