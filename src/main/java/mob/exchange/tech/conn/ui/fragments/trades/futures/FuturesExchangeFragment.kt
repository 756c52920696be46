/*
 * Futures page for one perpetual, driven by two view models. FuturesExchangeViewModel feeds the
 * header: price, change, index price, balance, leverage and whether a position is open.
 * MarginPositionViewModel feeds the position card and its closing. A FuturesBuySellFragment for
 * the same symbol is embedded on the buy side. Header data flows only while the page is visible;
 * the position flows between onStart and onStop. Dialogs answer through single-use events and
 * LeverageDialog's fragment result.
 */
package mob.exchange.tech.conn.ui.fragments.trades.futures

import android.os.Bundle
import android.view.View
import android.widget.TextView
import java.math.BigDecimal
import java.math.RoundingMode
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.ui.fragments.reports.ReportsFragment
import mob.exchange.tech.conn.ui.fragments.reports.filter.FilterData
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation
import mob.exchange.tech.conn.utils.extensions.color
import androidx.appcompat.app.AlertDialog
import mob.exchange.tech.conn.domain.models.margin.MarginPositionFull
import mob.exchange.tech.conn.ui.fragments.trades.buy_sell.margin.FuturesBuySellFragment
import mob.exchange.tech.conn.ui.fragments.trades.margin.position.MarginPositionViewModel
import mob.exchange.tech.conn.utils.extensions.gone
import mob.exchange.tech.conn.utils.extensions.showToast
import mob.exchange.tech.conn.utils.extensions.visible
import mob.exchange.tech.conn.ui.fragments.trades.futures.leverage.LeverageDialog
import mob.exchange.tech.conn.ui.fragments.trades.margin.position.PositionDetailsDialog
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The futures page of the trading screen (argument "symbol", a perpetual): its price and change,
 * its index price, the derivatives balance, the order form and the open position's card.
 */
class FuturesExchangeFragment : BaseFragmentNavigation(R.layout.fragment_futures_exchange) {

    private val viewModel: FuturesExchangeViewModel by viewModel()
    private val positionViewModel: MarginPositionViewModel by viewModel()
    /**
     * Lazy so the arguments are read after attach; BTCUSDT_PERP when there is none.
     */
    private val symbolId by lazy { requireArguments().getString(SYMBOL, "BTCUSDT_PERP") }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Must come first: getSymbol, the leverage calls and start all read the symbol set here.
        viewModel.setSymbolId(symbolId)
        // Shows "BASE/QUOTE" when the symbol is known, else the raw id.
        view.findViewById<TextView>(R.id.tvFuturesSymbol).text = viewModel.getSymbol()
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.futuresBuySellContainer, FuturesBuySellFragment().also {
                    // The form reads "currency", not "symbol", and opens on buy.
                    it.arguments = Bundle().apply { putString("currency", symbolId); putBoolean("side", true) }
                })
                .commitNow()
        }
        viewModel.getLeverage().observe(viewLifecycleOwner, ::showLeverage)
        // Also drawn at once, since the observer fires only after the view starts; a null leverage
        // shows an empty number.
        showLeverage(viewModel.getLeverage().value)
        view.findViewById<View>(R.id.btnLeverage).setOnClickListener { viewModel.leverageClicked() }
        // The sheet opens at the account's leverage, with the perpetual's margin rules.
        viewModel.getLeverageSheet().observe(viewLifecycleOwner) { event ->
            event.once?.let { (leverage, config) -> LeverageDialog.getInstance(symbolId, leverage, config).show(childFragmentManager, "LeverageDialog") }
        }
        viewModel.getPrice().observe(viewLifecycleOwner) { view.findViewById<TextView>(R.id.tvFuturesPrice).text = it }
        viewModel.getPriceChanging().observe(viewLifecycleOwner) { change ->
            view.findViewById<TextView>(R.id.tvFuturesChange).apply {
                // Two decimals with the sign, e.g. 2.35 gives "+2.35%"; zero is colored positive.
                text = String.format("%+.2f%%", change)
                setTextColor(requireContext().color(if (change >= 0) R.color.positive else R.color.negative))
            }
        }
        viewModel.getIndexPrice().observe(viewLifecycleOwner) { view.findViewById<TextView>(R.id.tvFuturesIndexPrice).text = getString(R.string.index_price, it) }
        viewModel.getDerivativesBalance().observe(viewLifecycleOwner) { balance ->
            view.findViewById<TextView>(R.id.tvFuturesBalance).text = getString(R.string.available_balance, formatPrice(balance), viewModel.getQuoteCurrencyName())
        }
        // This observer only hides the card; showPosition makes it visible again.
        viewModel.getPositionVisibility().observe(viewLifecycleOwner) { isOpen -> if (!isOpen) view.findViewById<View>(R.id.llPosition).gone() }
        // The perpetual's positions and orders, on the Positions tab.
        view.findViewById<View>(R.id.btnReports).setOnClickListener {
            Navigation.goForward(ReportsFragment.getInstance(symbolId, forPosition = true, trade = FilterData.Trades.FUTURES))
        }
        // The sheet hands back the chosen leverage; the account is set to it at the exchange.
        childFragmentManager.setFragmentResultListener(LeverageDialog.RESULT_LEVERAGE, viewLifecycleOwner) { _, result ->
            viewModel.changeLeverage(result.getInt(LeverageDialog.RESULT_LEVERAGE))
        }
        // Set before the position is observed and started, so the position view model follows the
        // same perpetual.
        positionViewModel.symbolId = symbolId
        positionViewModel.getPosition().observe(viewLifecycleOwner, ::showPosition)
        view.findViewById<View>(R.id.btnClosePosition).setOnClickListener { positionViewModel.closePositionClicked() }
        // Margin comes from the derivatives account: the sheet offers to fill that, or to move margin.
        view.findViewById<View>(R.id.btnPositionMargin).setOnClickListener {
            MarginOrDerivativesSelectorDialog().apply {
                arguments = Bundle().apply {
                    putString("symbol", symbolId)
                    putString("currency", viewModel.getQuoteCurrencyId())
                    putBoolean("allowWithdraw", true)
                }
            }.show(childFragmentManager, "MarginOrDerivativesSelectorDialog")
        }
        view.findViewById<View>(R.id.llPosition).setOnClickListener {
            // Opens details only when a position value exists.
            positionViewModel.getPosition().value?.let { PositionDetailsDialog.getInstance(it).show(childFragmentManager, "PositionDetailsDialog") }
        }
        positionViewModel.getShowClosePositionDialog().observe(viewLifecycleOwner) { event ->
            event.once?.let { position -> confirmClose(position) }
        }
        positionViewModel.getClosePositionSuccess().observe(viewLifecycleOwner) { event ->
            event.once?.let { view.findViewById<View>(R.id.llPosition).gone() }
        }
        positionViewModel.getClosePositionError().observe(viewLifecycleOwner) { event ->
            event.once?.let { showToast(R.string.something_wrong_try_later) }
        }
    }

    override fun onStart() {
        super.onStart()
        // The position stream follows onStart and onStop, unlike the header, which follows
        // visibility.
        positionViewModel.start()
    }

    override fun onStop() {
        positionViewModel.stop()
        super.onStop()
    }

    private fun showLeverage(leverage: String?) {
        // Drops everything from the first dot, so "10.00" shows "10"; null shows an empty number.
        view?.findViewById<TextView>(R.id.btnLeverage)?.text = getString(R.string.leverage_value, leverage?.substringBefore(".") ?: "")
    }

    private fun showPosition(position: MarginPositionFull) {
        val view = view ?: return
        // Any position delivered makes the card visible.
        view.findViewById<View>(R.id.llPosition).visible()
        view.findViewById<TextView>(R.id.tvPositionSize).text = getString(
            R.string.position_size, getString(if (position.positionType == MarginPositionFull.PositionType.LONG) R.string.long_word else R.string.short_word),
            position.quantity, position.baseCurrency
        )
        view.findViewById<TextView>(R.id.tvPositionEntry).text = position.priceEntry
        view.findViewById<TextView>(R.id.tvPositionPnl).text =
            getString(R.string.position_pnl, position.pnl, position.quoteCurrency, position.unrPnlChangePercent)
        view.findViewById<TextView>(R.id.tvPositionLiq).text = position.priceLiquidation
        view.findViewById<TextView>(R.id.tvPositionRisk).text = "${position.risk}%"
        view.findViewById<TextView>(R.id.tvPositionLeverage).text = "×${position.leverage}"
        view.findViewById<TextView>(R.id.tvPositionMargin).text = "${position.marginBalance} ${position.quoteCurrency}"
    }

    /**
     * Asks before closing, with the profit and fees that closing now gives.
     */
    private fun confirmClose(position: MarginPositionFull) {
        // The close dialog's data is used only if its first value equals this position. Otherwise
        // the message falls back to the position's pnl and an empty third value.
        val values = positionViewModel.getDataClosePositionDialog().value?.takeIf { it.first == position }
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.close_position)
            .setMessage(getString(R.string.close_position_message, values?.second ?: position.pnl, values?.third.orEmpty(), position.quoteCurrency))
            .setPositiveButton(R.string.close_position) { _, _ -> positionViewModel.closePosition(position) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        // Runs on every visibility change; the view model's own listening flag makes repeated
        // calls no-ops.
        if (visible) viewModel.start() else viewModel.stop()
    }

    companion object {
        private const val SYMBOL = "symbol"

        /**
         * Puts the perpetual id under "symbol", the key read by symbolId.
         */
        fun newInstance(symbolId: String) = FuturesExchangeFragment().apply {
            arguments = Bundle().apply { putString(SYMBOL, symbolId) }
        }

        /**
         * Two decimals from 1 up, else up to eight without trailing zeros: 30005.25 → "30005.25",
         * 0.00012300 → "0.000123".
         */
        fun formatPrice(price: Double): String {
            val value = BigDecimal(price.toString())
            // The absolute value is compared, so -2.5 also gets two decimals: "-2.50". 0.5 becomes
            // "0.50000000" and then "0.5". The string constructor avoids the double's binary
            // expansion.
            return if (value.abs() >= BigDecimal.ONE) value.setScale(2, RoundingMode.HALF_UP).toPlainString()
            else value.setScale(8, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
        }
    }
}
