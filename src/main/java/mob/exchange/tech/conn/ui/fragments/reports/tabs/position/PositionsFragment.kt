/*
 * Lists positions from PositionsViewModel and turns row actions into dialogs. Margin opens the
 * selector with the symbol and its quote currency, leverage fetches the symbol's config before
 * opening LeverageDialog, and close asks for confirmation first. The leverage result comes back
 * through the child fragment manager and is applied to the symbol remembered when the sheet
 * opened. The view model runs between start and stop, following the view and the screen's
 * visibility, and the trade type is stored until a view exists.
 */
package mob.exchange.tech.conn.ui.fragments.reports.tabs.position

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.data.repository.trading.config.IConfigRepository
import mob.exchange.tech.conn.domain.models.margin.MarginPositionFull
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation
import mob.exchange.tech.conn.ui.fragments.reports.tabs.ReportTab
import mob.exchange.tech.conn.ui.fragments.trades.futures.MarginOrDerivativesSelectorDialog
import mob.exchange.tech.conn.ui.fragments.trades.futures.leverage.LeverageDialog
import mob.exchange.tech.conn.utils.ErrorWrapper
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The open positions of the futures (or margin) market: margin, close and leverage actions open
 * what the trading page opens for them.
 */
class PositionsFragment : BaseFragmentNavigation(R.layout.fragment_report_list), ReportTab {

    private val viewModel: PositionsViewModel by viewModel()
    private val configRepository: IConfigRepository by inject()
    private val disposables = CompositeDisposable()
    /**
     * False until setTradeType runs, so the margin market is started by default.
     */
    private var isFutures = false
    /**
     * The result bundle carries only the leverage, so the symbol is kept here between opening the
     * sheet and receiving its answer.
     */
    private var leverageSymbol = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val adapter = PositionsAdapter()
        view.findViewById<RecyclerView>(R.id.rvReports).let {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        viewModel.getPositions().observe(viewLifecycleOwner) { adapter.positions = it; adapter.notifyDataSetChanged() }
        // Tied to the view lifecycle; results are delivered only while it is started.
        childFragmentManager.setFragmentResultListener(LeverageDialog.RESULT_LEVERAGE, viewLifecycleOwner) { _, result ->
            viewModel.changeLeverage(leverageSymbol, result.getInt(LeverageDialog.RESULT_LEVERAGE))
        }
        viewModel.start(isFutures)
    }

    override fun onDestroyView() {
        // Disposes a pending config fetch, so no sheet opens after the view is gone.
        disposables.clear()
        viewModel.stop()
        super.onDestroyView()
    }

    /** Futures positions or margin positions. */
    fun setTradeType(isFutures: Boolean) {
        this.isFutures = isFutures
        if (view != null) viewModel.start(isFutures)
    }

    override fun onRootOrderPageIsHidden() = viewModel.stop()

    override fun onRootOrderPageIsShowed() = viewModel.start(isFutures)

    private fun openMargin(position: MarginPositionFull) {
        MarginOrDerivativesSelectorDialog().apply {
            arguments = Bundle().apply {
                putString("symbol", position.symbol)
                // Null when RXCache has no such symbol; the currency argument is then null.
                putString("currency", RXCache.getSymbol(position.symbol)?.quoteCurrencyId)
                putBoolean("allowWithdraw", true)
            }
        }.show(childFragmentManager, "MarginOrDerivativesSelectorDialog")
    }

    /** Opens the leverage sheet with the perpetual's margin rules, as the futures page does. */
    private fun openLeverage(position: MarginPositionFull) {
        leverageSymbol = position.symbol
        disposables.add(configRepository.getConfigs(setOf(position.symbol)).observeOn(AndroidSchedulers.mainThread()).subscribe({ configs ->
            if (isAdded) LeverageDialog.getInstance(position.symbol, position.leverage.toBigDecimal().toInt(), configs[position.symbol])
                .show(childFragmentManager, "LeverageDialog")
        }, { ErrorWrapper.onError(it, "Futures config") }))
    }

    /** Asks before closing, with the profit and fees that closing now gives, as the futures page does. */
    private fun confirmClose(position: MarginPositionFull) = viewModel.getCloseValues(position) { (profit, fees) ->
        if (isAdded) AlertDialog.Builder(requireContext())
            .setTitle(R.string.close_position)
            .setMessage(getString(R.string.close_position_message, profit ?: position.pnl, fees, position.quoteCurrency))
            .setPositiveButton(R.string.close_position) { _, _ -> viewModel.closePosition(position) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * Inner, so row holders can call the fragment's private action methods; the whole list is
     * swapped and redrawn on each update.
     */
    private inner class PositionsAdapter : RecyclerView.Adapter<PositionViewHolder>() {
        var positions = listOf<MarginPositionFull>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PositionViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_position, parent, false),
            ::openMargin, ::confirmClose, ::openLeverage
        )

        override fun onBindViewHolder(holder: PositionViewHolder, position: Int) = holder.bind(positions[position])

        override fun getItemCount() = positions.size
    }
}
