/*
 * Shows the live order book of the symbol in the arguments as two lists, bids and asks, each row a
 * price and quantity coloured by side. OrderBookViewModel supplies the book as LiveData. The
 * fragment observes it first and then subscribes the view model to the symbol, rebuilding both
 * lists on every update.
 */
package mob.exchange.tech.conn.ui.fragments.charts.orderbook

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.network.sockets.dto.response.orderbook.AskBid
import mob.exchange.tech.conn.domain.models.common.TAG
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation
import mob.exchange.tech.conn.ui.fragments.charts.DetailRow
import mob.exchange.tech.conn.ui.fragments.charts.DetailRowsAdapter
import mob.exchange.tech.conn.ui.fragments.orderbook.OrderBookViewModel
import mob.exchange.tech.conn.utils.Formatter
import mob.exchange.tech.conn.utils.extensions.color
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * The order book page of the pair detail screen, live: bids from the highest price down beside
 * asks from the lowest up.
 */
class DetailOrderbook : BaseFragmentNavigation(R.layout.fragment_detail_orderbook) {

    /**
     * LIMIT is handed to the view model as its Koin parameter when the view model is first
     * created.
     */
    private val viewModel: OrderBookViewModel by viewModel { parametersOf(LIMIT) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bids = DetailRowsAdapter()
        val asks = DetailRowsAdapter()
        view.findViewById<RecyclerView>(R.id.rvBids).adapter = bids
        view.findViewById<RecyclerView>(R.id.rvAsks).adapter = asks
        val bidColor = requireContext().color(R.color.positive)
        val askColor = requireContext().color(R.color.negative)
        viewModel.getOrderBook().observe(viewLifecycleOwner) { book ->
            bids.setRows(book.bids.map { it.toRow(bidColor) })
            asks.setRows(book.asks.map { it.toRow(askColor) })
        }
        // A missing symbol argument becomes the empty string rather than null.
        viewModel.subscribe(arguments?.getString(TAG.SYMBOL.tag).orEmpty())
    }

    /**
     * stripTrailingZeros alone would turn 100.00 into 1E+2; toPlainString prints that as 100, and
     * 12.3400 as 12.34.
     */
    private fun AskBid.toRow(color: Int) =
        DetailRow(null, price.stripTrailingZeros().toPlainString(), Formatter.formatBalance(quantity.toString()), color)

    companion object {
        private const val LIMIT = 20

        fun newInstance(symbol: String): BaseFragmentNavigation = DetailOrderbook().apply {
            arguments = bundleOf(TAG.SYMBOL.tag to symbol)
        }
    }
}
