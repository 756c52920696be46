/*
 * Shows a list of order reports in a RecyclerView, with a cancel button on each row for active
 * orders or a status label for past ones. Callers pass whole lists to setOrders, and
 * AsyncListDiffer works out the changes in the background before applying them. Its
 * ListUpdateCallback forwards each change to the adapter's notify methods. For past orders, the
 * last entry can be shown as a loading row or a retry row instead of an order. The owner reacts
 * through three optional callbacks: cancel, insert-at-top and refresh.
 */
package mob.exchange.tech.conn.ui.fragments.reports.tabs.order

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.network.sockets.dto.response.order.Order
import mob.exchange.tech.conn.utils.Formatter
import mob.exchange.tech.conn.utils.extensions.color
import mob.exchange.tech.conn.utils.extensions.gone
import mob.exchange.tech.conn.utils.extensions.visible

/**
 * isActive is fixed for the adapter's lifetime, so it picks the row layout and footer rules once
 * for every holder.
 */
class OrderAdapter(private val isActive: Boolean) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var onCancelClickListener: ((OrderReport) -> Unit)? = null
    var onInsertToTop: (() -> Unit)? = null
    var onRefresh: (() -> Unit)? = null
    /**
     * Because item identity uses full equality, an order whose fields change counts as one removal
     * plus one insertion, not as a change.
     */
    private val diffCallback = object : DiffUtil.ItemCallback<OrderReport>() {
        override fun areItemsTheSame(oldItem: OrderReport, newItem: OrderReport): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: OrderReport, newItem: OrderReport): Boolean {
            return oldItem == newItem
        }
    }
    private val listUpdateCallback: ListUpdateCallback = object : ListUpdateCallback {
        override fun onInserted(position: Int, count: Int) {
            // Lets the owner react when new orders appear at the top of the list
            if (position == 0) onInsertToTop?.invoke()
            notifyItemRangeInserted(position, count)
        }

        override fun onRemoved(position: Int, count: Int) {
            notifyItemRangeRemoved(position, count)
        }

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            notifyItemMoved(fromPosition, toPosition)
        }

        override fun onChanged(position: Int, count: Int, payload: Any?) {
            notifyItemRangeChanged(position, count, payload)
        }
    }
    /**
     * The differ owns the current list, so orders and itemCount always read its latest applied
     * snapshot.
     */
    private val differ: AsyncListDiffer<OrderReport> = AsyncListDiffer(
        listUpdateCallback,
        AsyncDifferConfig.Builder(diffCallback).build()
    )
    private val orders: List<OrderReport> get() = differ.currentList
    /**
     * orders.last() is only read when position is the final index, so the list cannot be empty
     * there. For example, with five past orders whose last isProgress, position 4 gives
     * PROGRESS_TYPE and positions 0 to 3 give ITEM_TYPE. Active lists always use ITEM_TYPE.
     */
    override fun getItemViewType(position: Int): Int {
        return if (!isActive && position == itemCount - 1 && orders.last().isProgress) PROGRESS_TYPE
        else if (!isActive && position == itemCount - 1 && orders.last().isError) REFRESH_TYPE
        else ITEM_TYPE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ITEM_TYPE ->
                ItemViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_order, parent, false)
                )
            PROGRESS_TYPE ->
                ProgressViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_progress, parent, false)
                )
            // Any view type other than these three throws, so every value getItemViewType returns
            // must be handled here.
            REFRESH_TYPE ->
                RefreshViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_refresh, parent, false)
                )
            else -> throw Exception("Unsupported ViewHolder")
        }
    }

    /**
     * Progress and refresh rows show fixed layouts and need no data.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            holder.bind(orders[position])
        }
    }

    override fun getItemCount(): Int {
        return orders.size
    }

    /**
     * The diff runs off the main thread, so itemCount and the notify calls change only when the
     * diff finishes. Passing the same list instance again is ignored by AsyncListDiffer.
     */
    fun setOrders(orders: List<OrderReport>) {
        differ.submitList(orders)
    }

    inner class ItemViewHolder(
        view: View,
        private val tvDate: TextView = view.findViewById(R.id.tvDate),
        private val tvSymbol: TextView = view.findViewById(R.id.tvSymbol),
        private val tvType: TextView = view.findViewById(R.id.tvType),
        private val tvPrice: TextView = view.findViewById(R.id.tvPrice),
        private val tvExec: TextView = view.findViewById(R.id.tvExec),
        private val tvVolume: TextView = view.findViewById(R.id.tvVolume),
        private val tvPriceCurrency: TextView = view.findViewById(R.id.tvPriceCurrency),
        private val tvVolumeCurrency: TextView = view.findViewById(R.id.tvVolumeCurrency),
        private val tvExecCurrency: TextView = view.findViewById(R.id.tvExecCurrency),
        btnCancel: TextView = view.findViewById(R.id.btnCancel),
        private val tvStatus: TextView = view.findViewById(R.id.tvStatus)
    ) : RecyclerView.ViewHolder(view) {
        /**
         * Holds the order from the latest bind, so a cancel click acts on the row as it is now
         * shown. Before the first bind it is null, and a click does nothing.
         */
        private var order: OrderReport? = null

        init {
            btnCancel.setOnClickListener {
                order?.let { onCancelClickListener?.invoke(it) }
            }
            // Visibility is set once per holder rather than in bind, which works because isActive
            // never changes.
            if (isActive) {
                btnCancel.visible()
                tvStatus.gone()
            } else {
                btnCancel.gone()
                tvStatus.visible()
            }
        }

        fun bind(order: OrderReport) {
            this.order = order
            tvDate.text = order.date
            tvStatus.text = order.status.string
            tvSymbol.text = Formatter.removePerp("${order.baseCurrency}/${order.quoteCurrency}")
            tvType.text = order.type
            tvPrice.text = order.price
            tvVolume.text = order.volume
            tvExec.text = order.exec

            // SELL orders use the negative colour, and every other side uses the positive colour,
            // for both the price and its currency.
            if (order.side == Order.Side.SELL) {
                tvPrice.setTextColor(itemView.context.color(R.color.negative))
                tvPriceCurrency.setTextColor(itemView.context.color(R.color.negative))
            } else {
                tvPrice.setTextColor(itemView.context.color(R.color.positive))
                tvPriceCurrency.setTextColor(itemView.context.color(R.color.positive))
            }
            // The price is in the quote currency, while volume and executed amount are in the base
            // currency.
            tvPriceCurrency.text = Formatter.removePerp(order.quoteCurrency)
            tvVolumeCurrency.text = order.baseCurrency

            tvExecCurrency.text = order.baseCurrency
        }
    }

    private class ProgressViewHolder(view: View) :
        RecyclerView.ViewHolder(view)

    private inner class RefreshViewHolder(
        view: View,
        btnRetry: TextView = view.findViewById(R.id.btnRetry)
    ) : RecyclerView.ViewHolder(view) {

        init {
            // The retry row only signals the owner, and the owner must submit a new list to
            // replace the error footer.
            btnRetry.setOnClickListener {
                onRefresh?.invoke()
            }
        }
    }

    companion object {
        /**
         * These are the view type ids returned by getItemViewType and matched in
         * onCreateViewHolder.
         */
        private const val ITEM_TYPE = 0
        private const val PROGRESS_TYPE = 1
        private const val REFRESH_TYPE = 2
        private val emptyElement = OrderReport(
            "", "", "", "", "",
            "", "", "",
            Order.Side.BUY, 0, "",
            "",
            Order.Status.NEW
        )
    }
}
