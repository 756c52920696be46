/*
 * Feeds a list or spinner from SymbolDTO items, rewriting each row's text from the pair's two
 * currency names.
 */
package mob.exchange.tech.conn.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.domain.models.SymbolDTO

/** The pairs to trade a currency in, as "BASE/QUOTE" cells. */
class GoToTradeFromTransferAdapter(context: Context) : ArrayAdapter<SymbolDTO>(context, R.layout.item_go_to_trade) {

    /**
     * The cast needs the root of item_go_to_trade to be a TextView, as ArrayAdapter also assumes
     * when it is given no text view id.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        (super.getView(position, convertView, parent) as TextView).apply {
            // A null item keeps the text ArrayAdapter has already set.
            getItem(position)?.let { text = "${it.baseCurrencyName}/${it.quoteCurrencyName}" }
        }
}
