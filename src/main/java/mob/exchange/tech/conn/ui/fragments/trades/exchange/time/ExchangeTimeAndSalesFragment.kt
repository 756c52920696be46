/*
 * Shows the pair's latest public trades. It subscribes to the trades provider while the view
 * exists and, on each emission, redraws at most ROWS rows with the list's last entry on top.
 * rotateArrowUp and rotateArrowDown are called from outside and only turn the arrow image.
 */
package mob.exchange.tech.conn.ui.fragments.trades.exchange.time

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.cache.pub.PublicData
import mob.exchange.tech.conn.data.network.sockets.dto.response.trade.Trade
import mob.exchange.tech.conn.utils.extensions.color

/**
 * The second page of the spot screen (argument "currency"): the pair's latest public trades.
 */
class ExchangeTimeAndSalesFragment : Fragment(R.layout.fragment_exchange_time_and_sales) {

    /**
     * Kept so onDestroyView can dispose the subscription.
     */
    private var trades: Disposable? = null
    /**
     * Locale.US keeps the digits fixed; times are shown in the device's time zone.
     */
    private val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.US)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        trades = PublicData.tradesProvider.subscribeToTrades(requireArguments().getString("currency", "BTCUSDT"))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::showTrades)
    }

    fun rotateArrowUp() {
        view?.findViewById<View>(R.id.ivTimeAndSalesArrow)?.animate()?.rotation(0f)
    }

    fun rotateArrowDown() {
        view?.findViewById<View>(R.id.ivTimeAndSalesArrow)?.animate()?.rotation(180f)
    }

    override fun onDestroyView() {
        trades?.dispose()
        super.onDestroyView()
    }

    private fun showTrades(list: List<Trade>) {
        val rows = view?.findViewById<LinearLayout>(R.id.llTrades) ?: return
        rows.removeAllViews()
        // From 100 trades, only the last 30 are kept and reversed, so the list's final entry is
        // drawn first.
        list.takeLast(ROWS).asReversed().forEach { trade ->
            val row = LayoutInflater.from(context).inflate(R.layout.item_time_and_sales, rows, false)
            row.findViewById<TextView>(R.id.tvTradePrice).apply {
                text = trade.price
                // A side of exactly "buy" is colored positive; any other value is colored
                // negative.
                setTextColor(requireContext().color(if (trade.side == "buy") R.color.positive else R.color.negative))
            }
            row.findViewById<TextView>(R.id.tvTradeAmount).text = trade.quantity
            // The timestamp is read as epoch milliseconds.
            row.findViewById<TextView>(R.id.tvTradeTime).text = timeFormat.format(Date(trade.timestamp))
            rows.addView(row)
        }
    }

    private companion object {
        const val ROWS = 30
    }
}
