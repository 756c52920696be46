/*
 * Builds the chart page shared by both orientations: title, trade buttons, period buttons and
 * indicator switches, all writing into the parent fragment's SymbolDetailViewModel. The view
 * model's period is the single source of truth. A button press calls updatePeriod, and the period
 * observer then checks the matching button and swaps the candles presenter. Indicator edits come
 * back the same way through getIndicatorsLive and are pushed to the chart. A CandlesChartPresenter
 * serves one period and one view, and is unbound when the period changes or the view is destroyed.
 */
package mob.exchange.tech.conn.ui.fragments.charts.symboldetail

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.domain.models.common.TAG
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.navigation.flow.FlowTag
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation
import mob.exchange.tech.conn.ui.fragments.trades.TradesFragment
import mob.exchange.tech.conn.ui.fragments.charts.indicator.Indicators
import mob.exchange.tech.conn.ui.fragments.charts.indicator.adapter.models.Indicator
import mob.exchange.tech.conn.ui.fragments.charts.presenters.detail.CandlesChartPresenter
import mob.exchange.tech.conn.ui.views.detail.CandlesChartView
import mob.exchange.tech.conn.utils.abtest.featureflags.Feature
import mob.exchange.tech.conn.utils.abtest.featureflags.FeatureConstants
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * A chart page of the pair detail screen (argument "symbol"): the pair's candles of the period
 * the user picks, live, with the indicators the user turns on. Period and indicators are kept by
 * the screen's SymbolDetailViewModel, so the portrait and landscape pages share them. Buy/sell and
 * "go to trading" open the pair on the trading screen, where the feature flags have them.
 */
abstract class SymbolChartFragment : BaseFragmentNavigation(R.layout.fragment_symbol_chart), SymbolDetailFragmentProvider {

    /**
     * Empty string when the argument is missing.
     */
    protected val symbol: String
        get() = arguments?.getString(TAG.SYMBOL.tag) ?: ""

    /**
     * Lazy and scoped to the parent fragment, so it is created on first use and shared by the
     * pages that parent hosts.
     */
    private val viewModel by lazy { requireParentFragment().getViewModel<SymbolDetailViewModel>() }
    /**
     * Non-null only from the first period shown until the view is destroyed.
     */
    private var presenter: CandlesChartPresenter<CandlesChartView>? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Base and quote names joined by a slash when the symbol is cached, otherwise the raw
        // symbol.
        view.findViewById<TextView>(R.id.tvSymbolTitle).text =
            RXCache.getSymbol(symbol)?.let { "${it.baseCurrencyName}/${it.quoteCurrencyName}" } ?: symbol
        // "Go to trading" opens the buy side, as buy does.
        mapOf(R.id.btn_buy to true, R.id.btn_sell to false, R.id.btn_go_to_trading to true).forEach { (id, buy) ->
            view.findViewById<View>(id).setOnClickListener {
                Navigation.setActiveFlow(FlowTag.EXCHANGE, TradesFragment.getInstance(symbol, isBuyOperation = buy))
            }
        }
        // Applies the flags once now; the override below runs again when they change.
        onFeatureFlagsIsUpdated()
        val chart = view.findViewById<CandlesChartView>(R.id.chartView)

        val periods = view.findViewById<RadioGroup>(R.id.rgPeriods)
        // Buttons get generated ids and carry their Period as tag; the listener and the period
        // observer use the tag to map between button and period.
        Period.values().forEach { period ->
            periods.addView(RadioButton(requireContext()).apply { id = View.generateViewId(); text = period.label; tag = period })
        }
        // check() in the period observer fires this listener too, which sends the same label back
        // to updatePeriod.
        periods.setOnCheckedChangeListener { group, id -> viewModel.updatePeriod((group.findViewById<View>(id).tag as Period).label) }

        val indicators = view.findViewById<LinearLayout>(R.id.llIndicators)
        // Only MA, EMA, BB and volume get switches here; MACD and RSI keep whatever state the view
        // model holds.
        listOf<(Indicators) -> Indicator>({ it.topMA }, { it.topEMA }, { it.topBB }, { it.bottomVolume })
            .forEach { addIndicator(indicators, it) }

        viewModel.getIndicatorsLive().observe(viewLifecycleOwner) { chart.setIndicators(it) }
        // The button is checked before candles load, so the buttons follow a period set by the
        // other orientation's page or kept across recreation.
        viewModel.period.observe(viewLifecycleOwner) { period ->
            periods.check(periods.findViewWithTag<View>(period).id)
            showCandles(chart, period)
        }
    }

    override fun onFeatureFlagsIsUpdated() {
        // Flag updates can arrive with no view; then there is nothing to show or hide.
        val view = view ?: return
        val buySell = FeatureConstants.isAvailable(Feature.SYMBOL_DETAIL_BUY_SELL_IS_AVAILABLE)
        view.findViewById<View>(R.id.btn_buy).isVisible = buySell
        view.findViewById<View>(R.id.btn_sell).isVisible = buySell
        view.findViewById<View>(R.id.btn_go_to_trading).isVisible =
            FeatureConstants.isAvailable(Feature.SYMBOL_DETAIL_GO_TO_TRADING_IS_AVAILABLE)
    }

    override fun onDestroyView() {
        // Unbinding clears the presenter's subscriptions, so the destroyed chart view is no longer
        // fed. The next onViewCreated starts from a null presenter and builds a new one.
        presenter?.unbindView()
        presenter = null
        super.onDestroyView()
    }

    /** Feeds the chart with the candles of [period], instead of those of the period before. */
    private fun showCandles(chart: CandlesChartView, period: Period) {
        // Same label as the running presenter: keep it, so a repeated emission of the period does
        // not resubscribe.
        if (presenter?.period == period.label) return
        // The old feed is unbound before the new one subscribes, so only one presenter writes to
        // the chart.
        presenter?.unbindView()
        presenter = CandlesChartPresenter<CandlesChartView>(period.label).apply {
            symbol = this@SymbolChartFragment.symbol
            bindView(chart)
            subscribeToCharts()
        }
    }

    /** A switch for one indicator, with its length when it has one. */
    private fun addIndicator(parent: LinearLayout, slot: (Indicators) -> Indicator) {
        // Reads the slot from the latest Indicators at call time, with defaults when there is none
        // yet. Example: MA length 7 is changed to 14 and stored; a later toggle reads the MA with
        // length 14, so changed(enabled = true) keeps 14 rather than going back to 7.
        val current = { slot(viewModel.getIndicatorsLive().value ?: Indicators()) }
        val indicator = current()
        val row = layoutInflater.inflate(R.layout.item_indicator, parent, false)
        row.findViewById<CheckBox>(R.id.cbIndicator).apply {
            text = indicator.title
            // Set before the listener is attached, so showing the stored state sends no update.
            isChecked = indicator.enabled
            setOnCheckedChangeListener { _, on -> viewModel.updateIndicator(current().changed(enabled = on)) }
        }
        row.findViewById<EditText>(R.id.etIndicatorLength).apply {
            isVisible = indicator.length != null
            // Also set before the text watcher is attached, so filling in the stored length sends
            // no update.
            setText(indicator.length?.toString())
            // Only positive integers are sent; empty text, 0 and non-numbers are ignored. Retyping
            // 25 passes through "2", which is sent, and "", which is not.
            doAfterTextChanged { text ->
                text.toString().toIntOrNull()?.takeIf { it > 0 }?.let { viewModel.updateIndicator(current().changed(length = it)) }
            }
        }
        parent.addView(row)
    }
}
