/*
 * Shows a fixed list of account rows, binding each row's title and balance text and reporting the
 * row's account type through the callback; the list is set once at construction.
 */
package mob.exchange.tech.conn.ui.fragments.transfer

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import mob.exchange.tech.conn.R

/** The accounts to pick; a tap hands the account to [onClick]. */
class AccountsAdapter(
    private val items: List<AccountItem>,
    private val onClick: (AccountType) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_transfer_account, parent, false)) {}

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.findViewById<TextView>(R.id.tvAccountTitle).text = item.title
        holder.itemView.findViewById<TextView>(R.id.tvAccountBalance).text = item.balance
        // The listener captures this position's item and replaces any earlier one, so a recycled
        // row reports its current account.
        holder.itemView.setOnClickListener { onClick(item.type) }
    }
}
