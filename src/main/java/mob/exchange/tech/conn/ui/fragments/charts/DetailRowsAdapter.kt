/*
 * Shows a list of DetailRow in a RecyclerView, each row as time, price and amount text, with the
 * price in the row's colour. setRows replaces the list whole and redraws every row.
 */
package mob.exchange.tech.conn.ui.fragments.charts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import mob.exchange.tech.conn.R

/** A row of the order book or of time & sales; [time] is null in the order book. */
data class DetailRow(val time: String?, val price: String, val amount: String, @ColorInt val priceColor: Int)

/**
 * The rows of the pair detail screen's order book and time & sales pages.
 */
class DetailRowsAdapter : RecyclerView.Adapter<DetailRowsAdapter.Holder>() {

    private var rows: List<DetailRow> = emptyList()

    fun setRows(rows: List<DetailRow>) {
        this.rows = rows
        // Every call redraws all rows, with no diffing; the order book and trade pages hand over a
        // complete new list on each update.
        notifyDataSetChanged()
    }

    override fun getItemCount() = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_detail_row, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val row = rows[position]
        // The time view is hidden for order book rows, whose time is null. Visibility is set on
        // every bind because holders are reused between rows.
        holder.time.isVisible = row.time != null
        holder.time.text = row.time
        holder.price.text = row.price
        holder.price.setTextColor(row.priceColor)
        holder.amount.text = row.amount
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val time: TextView = view.findViewById(R.id.tvRowTime)
        val price: TextView = view.findViewById(R.id.tvRowPrice)
        val amount: TextView = view.findViewById(R.id.tvRowAmount)
    }
}
