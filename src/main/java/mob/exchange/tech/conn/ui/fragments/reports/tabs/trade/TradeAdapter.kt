package mob.exchange.tech.conn.ui.fragments.reports.tabs.trade

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import java.math.BigDecimal
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.network.sockets.dto.response.order.Order
import mob.exchange.tech.conn.ui.fragments.reports.filter.FilterData
import mob.exchange.tech.conn.utils.Formatter
import mob.exchange.tech.conn.utils.extensions.color
import mob.exchange.tech.conn.utils.extensions.gone
import mob.exchange.tech.conn.utils.extensions.visible

/**
 * Shows trade report rows in a RecyclerView whose last row can be a loading or retry row, driven
 * by lists handed to setTrades.
 */
class TradeAdapter(
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * The holders read this at click time, so setting it after rows exist still applies to them.
     */
    private var clickListener: ((TradeReport) -> Unit)? = null

    companion object {
        private const val ITEM_TYPE = 0
        private const val PROGRESS_TYPE = 1
        private const val REFRESH_TYPE = 2
        private val emptyElement = TradeReport("", "", "", "", "", "", "", "", "", Order.Side.BUY, "", 0, "", true)
    }

    /**
     * Runs when the differ inserts rows at position 0, before the RecyclerView is told about them.
     */
    var onInsertToTop: (() -> Unit)? = null
    var onRefresh: (() -> Unit)? = null

    /**
     * Both checks use equals, so a row whose equals result changes counts as a different item: it
     * is removed and reinserted, never reported as changed in place.
     */
    private val diffCallback = object : DiffUtil.ItemCallback<TradeReport>() {
        override fun areItemsTheSame(oldItem: TradeReport, newItem: TradeReport): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: TradeReport, newItem: TradeReport): Boolean {
            return oldItem == newItem
        }
    }
    /**
     * Forwards each update the differ computes to the matching adapter notification, keeping
     * positions in step with differ.currentList.
     */
    private val listUpdateCallback: ListUpdateCallback = object : ListUpdateCallback {
        override fun onInserted(position: Int, count: Int) {
            // Only inserts at the head trigger the hook: appending at position 5 of a 5-row list
            // does not.
            if (position == 0) {
                onInsertToTop?.invoke()
            }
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
     * AsyncListDiffer computes the diff in the background and applies it through
     * listUpdateCallback on the main thread, so the adapter should only change rows through
     * submitList.
     */
    private val differ: AsyncListDiffer<TradeReport> =
        AsyncListDiffer(listUpdateCallback, AsyncDifferConfig.Builder(diffCallback).build())


    fun getClickListener(): ((TradeReport) -> Unit)? {
        return clickListener
    }

    fun setClickListener(clickListener: ((TradeReport) -> Unit)?) {
        this.clickListener = clickListener
    }

    /**
     * Always the differ's committed list, so it is empty before the first submission and stays the
     * old list until a pending diff lands.
     */
    private val trades: List<TradeReport>
        get() {
            return differ.currentList
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = when (viewType) {
            ITEM_TYPE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_trades_rd, parent, false)
                TradeViewHolder(view)
            }

            PROGRESS_TYPE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_progress, parent, false)
                ProgressViewHolder(view)
            }

            REFRESH_TYPE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_refresh, parent, false)
                RefreshViewHolder(view)
            }

            else -> {
                // Reached only if a type other than the three from getItemViewType is passed in.
                throw Exception("Unsupported ViewHolder")
            }
        }
        return holder
    }

    // The last item may stand for a loading indicator or a retry button
    override fun getItemViewType(position: Int): Int = when {
        // last() runs only when position equals itemCount - 1, so the list cannot be empty there.
        // Progress is checked first, so a last row with both flags set shows as progress; with 5
        // rows and the fifth marked isProgress, position 4 gives PROGRESS_TYPE.
        position == itemCount - 1 && trades.last().isProgress -> PROGRESS_TYPE
        position == itemCount - 1 && trades.last().isError -> REFRESH_TYPE
        else -> ITEM_TYPE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only trade rows are bound; progress and retry rows keep their inflated content.
        when (holder) {
            is TradeViewHolder -> holder.bind(trades[position])
        }
    }

    override fun getItemCount(): Int = trades.size

    /**
     * Setting this directly sends no notification; setTrades is the path that rebinds rows.
     */
    var tradeType: FilterData.Trades = FilterData.Trades.SPOT

    fun setTrades(trades: List<TradeReport>, trade: FilterData.Trades = FilterData.Trades.SPOT) {
        // tradeType is read when a row is bound, not kept per row, so it changes once the new rows
        // are in, and every row is bound again under it.
        differ.submitList(trades) {
            // When the type is unchanged, only the differ's own notifications refresh rows.
            // Calling setTrades without a type switches back to SPOT.
            if (tradeType != trade) {
                tradeType = trade
                notifyDataSetChanged()
            }
        }
    }


    private inner class TradeViewHolder(
        view: View,
        private val tvDate: TextView = view.findViewById(R.id.tvDate),
        private val tvSymbol: TextView = view.findViewById(R.id.tvSymbol),
        private val tvPrice: TextView = view.findViewById(R.id.tvPrice),
        private val tvPriceCurrency: TextView = view.findViewById(R.id.tvPriceCurrency),
        private val tvVolume: TextView = view.findViewById(R.id.tvVolume),
        private val tvVolumeCurrency: TextView = view.findViewById(R.id.tvVolumeCurrency),
        private val tvPnl: TextView = view.findViewById(R.id.tvPnl),
        private val tvPnlDescription: TextView = view.findViewById(R.id.tvPnlDescription),
    ) : RecyclerView.ViewHolder(view) {

        /**
         * Null until the first bind, so a click before binding does nothing.
         */
        private var trade: TradeReport? = null

        init {
            itemView.setOnClickListener {
                // The row is read when clicked, so a recycled holder reports the trade it now
                // shows.
                trade?.let { e -> clickListener?.invoke(e) }
            }
        }

        fun bind(trade: TradeReport) {
            this.trade = trade
            // Only the quote currency goes through removePerp; the base currency is shown as
            // given.
            tvSymbol.text = "${trade.baseCurrency}/${Formatter.removePerp(trade.quoteCurrency)}"
            tvPrice.text = trade.price
            // Only SELL gets the negative color; every other side, BUY included, gets positive.
            val color = if (trade.side == Order.Side.SELL) {
                itemView.context.color(R.color.negative)
            }
            else {
                itemView.context.color(R.color.positive)
            }
            tvPrice.setTextColor(color)
            tvPriceCurrency.setTextColor(color)
            tvPriceCurrency.text = Formatter.removePerp(trade.quoteCurrency)
            tvVolume.text = trade.volume
            tvVolumeCurrency.text = trade.baseCurrency
            tvDate.text = trade.date



            // Both branches set visibility, so a recycled holder never keeps the PnL state of its
            // previous row.
            if (tradeType == FilterData.Trades.SPOT) {
                tvPnl.gone()
                tvPnlDescription.gone()
            } else {
                // stripTrailingZeros drops extra zeros, so a PnL of 2.500 shows as 2.5.
                tvPnl.text = BigDecimal(trade.pnl)
                    .stripTrailingZeros().toString()
                tvPnl.visible()
                tvPnlDescription.visible()
            }
        }
    }

    /**
     * Holds no data; the inflated item_progress layout is shown as is.
     */
    private class ProgressViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Inner so the retry button can reach onRefresh, which is read when clicked rather than when
     * the holder is made.
     */
    private inner class RefreshViewHolder(
        view: View,
        btnRetry: TextView = view.findViewById(R.id.btnRetry)
    ) : RecyclerView.ViewHolder(view) {

        init {
            btnRetry.setOnClickListener {
                onRefresh?.invoke()
            }
        }
    }
}
