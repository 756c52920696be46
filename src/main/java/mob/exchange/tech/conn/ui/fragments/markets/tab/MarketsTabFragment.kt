/*
 * Shows one market tab's pairs. The tab key from the arguments selects a ticker stream in
 * MarketsFragment's view model, and each emission, together with the favorites stream, refills the
 * shared adapter. It must live as a child of MarketsFragment, since the parent getter casts to it,
 * and it should be built with getInstance so the tab key is set.
 */
package mob.exchange.tech.conn.ui.fragments.markets.tab

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.domain.models.MarketSymbol
import mob.exchange.tech.conn.ui.fragments.markets.MarketsFragment
import mob.exchange.tech.conn.ui.fragments.markets.adapter.MarketSymbolsAdapter
import mob.exchange.tech.conn.ui.fragments.markets.adapter.clicklisteners.MarketSymbolsClickListener

/**
 * One tab of the markets screen: the list of its pairs from the parent's view model. Taps on a row
 * go to the parent, taps on a star to the view model.
 */
class MarketsTabFragment : Fragment(R.layout.fragment_markets_tab), MarketSymbolsClickListener {

    /**
     * Read once; a missing key gives the empty string.
     */
    private val tab by lazy { requireArguments().getString(TAB_KEY, "") }
    private val parent get() = requireParentFragment() as MarketsFragment
    /**
     * Created with the fragment rather than the view, so it outlives view recreation; the fragment
     * itself receives the row callbacks.
     */
    private val symbolsAdapter = MarketSymbolsAdapter(this)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<RecyclerView>(R.id.rv_markets_tab)
        list.adapter = symbolsAdapter
        // Without an animator, each refill redraws rows in place instead of animating the changes.
        list.itemAnimator = null
        val viewModel = parent.viewModel
        // A null ticker stream for this tab leaves the list empty; both observers stop with the
        // view's lifecycle.
        viewModel.getTickers(tab)?.observe(viewLifecycleOwner) {
            symbolsAdapter.setSymbols(it)
            // A new order starts the list at its top.
            if (viewModel.tabSortIsChanged(tab)) list.scrollToPosition(0)
        }
        // Null favorites are skipped, keeping the previous marks.
        viewModel.favorites.observe(viewLifecycleOwner) { favs -> favs?.let { symbolsAdapter.setFavorites(it) } }
    }

    override fun onSymbolClicked(symbol: MarketSymbol) = parent.onSymbolClicked(symbol)

    override fun onFavoriteClicked(symbol: MarketSymbol) = parent.viewModel.onFavoriteClicked(symbol.id)

    companion object {
        private const val TAB_KEY = "tab"

        fun getInstance(tab: String) = MarketsTabFragment().apply {
            arguments = Bundle().apply { putString(TAB_KEY, tab) }
        }
    }
}
