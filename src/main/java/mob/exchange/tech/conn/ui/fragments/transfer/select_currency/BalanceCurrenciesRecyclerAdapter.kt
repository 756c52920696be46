/*
 * Holds a replaceable list of balances and binds each into the account-row layout, showing the
 * currency name or id and its formatted available amount. Both setters replace the whole list and
 * redraw every row, so any filtering happens in the caller.
 */
package mob.exchange.tech.conn.ui.fragments.transfer.select_currency

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.network.rest.dto.BalanceResponse
import mob.exchange.tech.conn.utils.Formatter

/**
 * Balances as rows of currency and available amount; each row's tag is its currency id, which
 * [listener] reads on a tap.
 */
class BalanceCurrenciesRecyclerAdapter(private val listener: View.OnClickListener) : CurrenciesAdapter() {

    private var items = listOf<BalanceResponse>()

    /** The whole list. */
    fun setData(list: List<BalanceResponse>) = setFilteredData(list)

    /** The rows a search leaves. */
    fun setFilteredData(list: List<BalanceResponse>) {
        items = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_transfer_account, parent, false)) {}

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val balance = items[position]
        // The tag is set on every bind, so a recycled row always carries its current currency for
        // the shared listener.
        holder.itemView.tag = balance.currencyId
        // An empty name falls back to the id, and a null available amount is formatted as "0".
        holder.itemView.findViewById<TextView>(R.id.tvAccountTitle).text = balance.currencyName.ifEmpty { balance.currencyId }
        holder.itemView.findViewById<TextView>(R.id.tvAccountBalance).text = Formatter.formatBalance(balance.available ?: "0")
        holder.itemView.setOnClickListener(listener)
    }
}
