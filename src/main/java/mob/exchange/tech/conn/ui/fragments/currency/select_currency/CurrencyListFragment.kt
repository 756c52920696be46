/*
 * Shows a scrollable list of currencies from a view model and hands the tapped one to onItemClick,
 * which does nothing here, so a subclass overrides it to act on a pick. When the view is created,
 * the adapter is attached, the list LiveData is observed, and a load is started. Each list the
 * view model emits replaces the adapter's whole list.
 */
package mob.exchange.tech.conn.ui.fragments.currency.select_currency

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.network.rest.dto.CurrencyResponse
import mob.exchange.tech.conn.di.CurrencyListViewModelTag
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named

/**
 * A list of currencies to pick one from; the subclass says what a pick does and may bring its own
 * list (the deposit list by default).
 */
open class CurrencyListFragment : BaseFragmentNavigation(R.layout.fragment_currency_list) {

    /**
     * Koin resolves this with the VM_DEPOSIT qualifier. Because the property is open, a subclass
     * can override it with another qualified view model and so show another list.
     */
    open val viewModel: CurrencyListViewModel by viewModel(named(CurrencyListViewModelTag.VM_DEPOSIT.name))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val adapter = CurrenciesAdapter()
        view.findViewById<RecyclerView>(R.id.rvCurrencies).also {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        // The observer is tied to the view's lifecycle, so updates stop when the view is
        // destroyed. A recreated view gets the last list again as soon as it observes, and
        // loadCurrencies then fetches it afresh.
        viewModel.currencies.observe(viewLifecycleOwner, adapter::setCurrencies)
        viewModel.loadCurrencies()
    }

    open fun onItemClick(currency: CurrencyResponse) {}

    private inner class CurrenciesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private var currencies = listOf<CurrencyResponse>()

        fun setCurrencies(currencies: List<CurrencyResponse>) {
            this.currencies = currencies
            // Every row is rebound, with no diffing, and the given list reference is kept as it
            // is.
            notifyDataSetChanged()
        }

        /**
         * The holder caches no child views, so onBindViewHolder looks up its text views on each
         * bind.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_currency, parent, false)) {}

        override fun getItemCount() = currencies.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val currency = currencies[position]
            holder.itemView.findViewById<TextView>(R.id.tvShortName).text = currency.shortName
            holder.itemView.findViewById<TextView>(R.id.tvFullName).text = currency.fullName
            // The listener captures the currency of this bind. Rebinding a recycled row replaces
            // the listener, so a tap always reports the row's current item.
            holder.itemView.setOnClickListener { onItemClick(currency) }
        }
    }
}
