/*
 * Fills one market row from a MarketSymbol and passes taps on the row and on the favourite button
 * to a MarketSymbolsClickListener. Each view is looked up once through the constructor defaults,
 * and both click listeners are attached once in init. The listeners read the marketSymbol field
 * only when a tap happens, so a tap always reports the item last passed to bind, even after
 * RecyclerView reuses this holder for another row.
 */
package mob.exchange.tech.conn.ui.fragments.markets.adapter

import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.domain.models.MarketSymbol
import mob.exchange.tech.conn.ui.fragments.markets.adapter.clicklisteners.MarketSymbolsClickListener
import mob.exchange.tech.conn.utils.Utils
import mob.exchange.tech.conn.utils.extensions.color
import mob.exchange.tech.conn.utils.extensions.gone
import mob.exchange.tech.conn.utils.extensions.visible

class MarketSymbolsViewHolder(
    view: View,
    private val clickListener: MarketSymbolsClickListener,
    private val btnFavorite: ImageButton = view.findViewById(R.id.btn_add_to_favorite),
    private val symbol: TextView = view.findViewById(R.id.markets_curr),
    private val tabBaseCurrency: TextView = view.findViewById(R.id.tvTabBaseCurrency),
    private val volume: TextView = view.findViewById(R.id.markets_volume),
    private val lastPrice: TextView = view.findViewById(R.id.markets_last_price),
    private val lastPriceUsd: TextView = view.findViewById(R.id.markets_last_price_usd),
    private val change24: TextView = view.findViewById(R.id.markets_change),
    private val leverage: TextView = view.findViewById(R.id.tvLeverage)
) : RecyclerView.ViewHolder(view) {

    /**
     * Starts as a default MarketSymbol so a tap that comes before the first bind still has a
     * non-null value to pass to the listener.
     */
    private var marketSymbol: MarketSymbol = MarketSymbol()

    init {
        initClickListener()
    }

    fun bind(marketSymbol: MarketSymbol) {
        this.marketSymbol = marketSymbol

        symbol.text = marketSymbol.symbol
        volume.text = itemView.context.getString(R.string.volume_btc, marketSymbol.volume)
        lastPrice.text = marketSymbol.price
        lastPriceUsd.text = "${marketSymbol.priceUsd} BTC"
        // Any change within ±0.01, bounds included, gets the neutral colour. For example, -0.005
        // and 0.01 are neutral, 0.02 uses the positive colour and -0.5 uses the negative one.
        if ((abs(marketSymbol.change24)) <= 0.01) {
            change24.text = Utils.formatChange(marketSymbol.change24)
            change24.setTextColor(itemView.context.color(R.color.textPrimary_50))
        } else {
            change24.text = Utils.formatChange(marketSymbol.change24)
            // Values near zero were handled above, so this test only splits changes above 0.01
            // from those below -0.01.
            val color =
                if (marketSymbol.change24 >= 0) R.color.positive
                else R.color.negative
            change24.setTextColor(itemView.context.color(color))
        }

        // The favourite state is shown only by tinting the button icon; SRC_IN swaps the icon's
        // own colours for this tint.
        val color =
            if (marketSymbol.isFavorite) R.color.primary
            else R.color.textAdditional_50

        btnFavorite.setColorFilter(itemView.context.color(color), PorterDuff.Mode.SRC_IN)

        if (marketSymbol.tabBaseCurrency.isNotEmpty()) {
            tabBaseCurrency.text = marketSymbol.tabBaseCurrency
        } else {
            tabBaseCurrency.text = ""
        }

        // A null leverage hides the label with gone, so it takes no space; a value of 10, for
        // example, shows as "×10".
        if (marketSymbol.maxInitialLeverage != null) {
            leverage.text = String.format("×%s", marketSymbol.maxInitialLeverage)
            leverage.visible()
        } else {
            leverage.gone()
        }
    }


    /**
     * The lambdas capture the holder rather than a symbol, so each tap reads whatever marketSymbol
     * holds at that moment.
     */
    private fun initClickListener() {
        itemView.setOnClickListener { clickListener.onSymbolClicked(marketSymbol) }
        btnFavorite.setOnClickListener { clickListener.onFavoriteClicked(marketSymbol) }
    }
}
