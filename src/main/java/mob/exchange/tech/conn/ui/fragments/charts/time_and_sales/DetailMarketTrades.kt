/*
 * Subscribes to the public trades feed for the symbol in the arguments and redraws the whole list
 * on every emission, on the main thread. Each trade becomes a DetailRow with its time, formatted
 * price and quantity, and a colour picked by side. The subscription lasts from view creation to
 * view destruction.
 */
package mob.exchange.tech.conn.ui.fragments.charts.time_and_sales

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.cache.pub.PublicData
import mob.exchange.tech.conn.domain.models.common.TAG
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation
import mob.exchange.tech.conn.ui.fragments.charts.DetailRow
import mob.exchange.tech.conn.ui.fragments.charts.DetailRowsAdapter
import mob.exchange.tech.conn.utils.Formatter
import mob.exchange.tech.conn.utils.extensions.color
import timber.log.Timber

/**
 * The time & sales page of the pair detail screen: the pair's latest public trades, newest first,
 * the price coloured by the taker's side.
 */
class DetailMarketTrades : BaseFragmentNavigation(R.layout.fragment_detail_market_trades) {

    private val disposables = CompositeDisposable()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = DetailRowsAdapter()
        view.findViewById<RecyclerView>(R.id.rvTrades).adapter = adapter
        val buyColor = requireContext().color(R.color.positive)
        val sellColor = requireContext().color(R.color.negative)
        // One formatter per view, used only on the main thread; times are shown in the device's
        // time zone.
        val time = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        // asReversed is a reversed view of the emitted list, not a copy, so its last trade becomes
        // the first row. An error is only logged, and the list then stops updating until the view
        // is recreated.
        disposables.add(PublicData.tradesProvider.subscribeToTrades(arguments?.getString(TAG.SYMBOL.tag).orEmpty())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ trades ->
                adapter.setRows(trades.asReversed().map {
                    // Any side other than "sell", unknown ones included, gets the buy colour.
                    DetailRow(time.format(Date(it.timestamp)), Formatter.formatBalance(it.price), Formatter.formatBalance(it.quantity),
                        if (it.side == "sell") sellColor else buyColor)
                })
            }, { Timber.e(it) }))
    }

    override fun onDestroyView() {
        // clear rather than dispose keeps the container usable if the view is recreated while the
        // fragment instance stays.
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        fun newInstance(symbol: String): BaseFragmentNavigation = DetailMarketTrades().apply {
            arguments = bundleOf(TAG.SYMBOL.tag to symbol)
        }
    }
}
