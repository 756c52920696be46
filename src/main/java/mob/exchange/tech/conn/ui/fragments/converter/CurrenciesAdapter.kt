/*
 * Shows a fixed list of CurrencyItem rows, each with currency and balance. The list is taken at
 * construction and never changes, so a new list needs a new adapter.
 */
package mob.exchange.tech.conn.ui.fragments.converter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import mob.exchange.tech.conn.R

/**
 * The currencies of SelectCurrencyDialog; a tap hands the row's currency to [onClick].
 */
class CurrenciesAdapter(
    private val items: List<CurrencyItem>,
    private val onClick: (currency: String) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_converter_currency, parent, false)) {}

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.findViewById<TextView>(R.id.tvCurrency).text = item.currency
        holder.itemView.findViewById<TextView>(R.id.tvBalance).text = item.balance
        // Set on every bind, so a reused row reports the currency it now shows, not the one it was
        // first bound to.
        holder.itemView.setOnClickListener { onClick(item.currency) }
    }
}
