/*
 * Pops up a centred dialog after funds reach trading and offers the top pairs for the transferred
 * currency. Pairs come from RXCache and are sorted by quote volume, highest first. At most four
 * are shown in a grid. Tapping a pair closes the dialog and passes its symbol to toTrades. The
 * "view more" button closes it and calls viewMorePairs. Both callbacks are read only at click
 * time, so they can be set after construction. show fills the amount and message texts before
 * displaying.
 */
package mob.exchange.tech.conn.ui.fragments.transfer

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.ui.adapters.GoToTradeFromTransferAdapter
import mob.exchange.tech.conn.ui.views.AutoSizeGridView
import mob.exchange.tech.conn.utils.extensions.gone

class TransferToTradingSuccessDialog(context: Context, currencyId: String) : Dialog(context) {

    var toTrades: ((String) -> Unit)? = null
    var viewMorePairs: (() -> Unit)? = null

    init {
        setContentView(R.layout.dialog_transfer_to_trading_success)
        findViewById<ImageView>(R.id.btn_close).setOnClickListener { dismiss() }
        findViewById<LinearLayout>(R.id.btn_view_more_pairs).setOnClickListener {
            dismiss()
            viewMorePairs?.invoke()
        }
        val adapter = GoToTradeFromTransferAdapter(context)
        findViewById<AutoSizeGridView>(R.id.gv_transfer_to_trading).adapter = adapter
        findViewById<AutoSizeGridView>(R.id.gv_transfer_to_trading).setOnItemClickListener { _, _, position, _ ->
            dismiss()
            // If the adapter has no item or symbol at that position, the dialog still closes but
            // toTrades is not called.
            toTrades?.invoke(adapter.getItem(position)?.symbol ?: return@setOnItemClickListener)
        }

        val symbols = RXCache.getSymbolsDto(currencyId).sortedByDescending { it.volumeQuote }
        // Example: with 5 pairs the button stays and pairs 1–4 appear. With 3 pairs the button is
        // hidden and all 3 appear.
        if (symbols.size <= 4) {
            findViewById<LinearLayout>(R.id.btn_view_more_pairs).gone()
        }
        // Only the first four pairs are shown here
        adapter.clear()
        adapter.addAll(symbols.take(4))
        adapter.notifyDataSetChanged()

        // The transparent window background lets only the layout's own background show.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.CENTER)

        // Falls back to the raw currency id when the cache has no currency or no short name.
        val currencyCode = RXCache.getCurrency(currencyId)?.shortName ?: currencyId
        findViewById<TextView>(R.id.popular_pair_with_currency).text =
            context.getString(R.string.top_24h_volume_pairs_with, currencyCode)
    }

    fun show(message: String, sum: String) {
        findViewById<TextView>(R.id.tv_transfer_summ).text = sum
        findViewById<TextView>(R.id.textView27).text = message
        // The texts are set before super.show, so the dialog first appears with them already
        // filled in.
        super.show()
    }
}
