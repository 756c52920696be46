/*
 * Binds a list of MarketSymbol to rows inflated from item_market_symbol, giving each holder the
 * shared click listener. setSymbols replaces the list, and setFavorites rewrites the isFavorite
 * flag of matching rows. Both redraw every row.
 */
package mob.exchange.tech.conn.ui.fragments.markets.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.domain.models.MarketSymbol
import mob.exchange.tech.conn.ui.fragments.markets.adapter.clicklisteners.MarketSymbolsClickListener

/**
 * The rows of a market list.
 */
class MarketSymbolsAdapter(private val clickListener: MarketSymbolsClickListener) :
    RecyclerView.Adapter<MarketSymbolsViewHolder>() {

    private var symbols: List<MarketSymbol> = listOf()

    fun setSymbols(symbols: List<MarketSymbol>) {
        this.symbols = symbols
        notifyDataSetChanged()
    }

    /**
     * Sets the star of every listed pair named in [favs] (pair id, favourite).
     */
    fun setFavorites(favs: List<Pair<String, Boolean>>) {
        // For a repeated id the last entry wins. For example, [("a", true), ("a", false)] leaves
        // "a" unstarred.
        val flags = favs.toMap()
        // Rows missing from favs keep their flag, and ids not in the list are ignored. Matching
        // rows are replaced with copies.
        symbols = symbols.map { row -> flags[row.id]?.let { row.copy(isFavorite = it) } ?: row }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MarketSymbolsViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_market_symbol, parent, false), clickListener
    )

    /**
     * The holder is given the row at this position of the current list.
     */
    override fun onBindViewHolder(holder: MarketSymbolsViewHolder, position: Int) = holder.bind(symbols[position])

    override fun getItemCount() = symbols.size
}
