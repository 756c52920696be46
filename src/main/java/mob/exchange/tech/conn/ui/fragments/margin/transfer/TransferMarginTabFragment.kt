/*
 * Shows one direction of a margin transfer between margin and either the spot trading account or
 * derivatives, using the symbol, direction and account type that newInstance stores in the
 * arguments. onViewCreated wires the amount field, buttons and tooltips, passes symbol and type to
 * the view model and subscribes to its state, loading and one-shot result streams. onStart sets
 * the direction and starts the view model, and onStop stops it, so updates arrive only while the
 * fragment is started. Each state emission is drawn by renderState, which swaps the source and
 * target sides depending on the direction.
 */
package mob.exchange.tech.conn.ui.fragments.margin.transfer

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible

import com.google.android.material.snackbar.Snackbar

import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.domain.models.common.single_event.Action
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation
import mob.exchange.tech.conn.ui.fragments.trades.margin.position.RiskDetailsDialog
import mob.exchange.tech.conn.utils.AnalyticsManager
import mob.exchange.tech.conn.utils.AnalyticsManager.Event.IsolatedMarginTransferDerivativesToMargin
import mob.exchange.tech.conn.utils.AnalyticsManager.Event.IsolatedMarginTransferMarginToDerivatives
import mob.exchange.tech.conn.utils.AnalyticsManager.Event.IsolatedMarginTransferMarginToSpot
import mob.exchange.tech.conn.utils.AnalyticsManager.Event.IsolatedMarginTransferSpotToMargin
import mob.exchange.tech.conn.utils.extensions.color
import mob.exchange.tech.conn.utils.extensions.hideKeyboard
import mob.exchange.tech.conn.utils.extensions.showActionDisabled
import mob.exchange.tech.conn.utils.extensions.showActionEnabled
import mob.exchange.tech.conn.utils.extensions.showToast
import mob.exchange.tech.conn.utils.inputlistener.EditTextChangedListener
import mob.exchange.tech.conn.utils.inputlistener.ZerosAndLengthInputFilter

import org.koin.androidx.viewmodel.ext.android.viewModel

class TransferMarginTabFragment : BaseFragmentNavigation(R.layout.fragment_transfer_margin_tab) {

    /**
     * True means funds move into margin; it falls back to true when arguments or the key are
     * missing.
     */
    private val isPlus: Boolean by lazy { arguments?.getBoolean(IS_PLUS, true) ?: true }
    private val symbol: String by lazy { arguments?.getString(SYMBOL, "BTCUSDT") ?: "BTCUSDT" }
    /**
     * Falls back to MarginAccountType.default() when no parcelable was stored under TYPE.
     */
    private val type: MarginAccountType by lazy {
        arguments?.getParcelable(TYPE)
            ?: MarginAccountType.default()
    }

    /**
     * Label for the non-margin side; the when has no else, so a new MarginAccountType value will
     * not compile until it gets a branch here.
     */
    private val accountTitleResId: Int
        get() {
            return when (type) {
                MarginAccountType.Spot -> R.string.trading_account
                MarginAccountType.Derivatives -> R.string.derivatives
            }
        }

    /**
     * Built on first tap and reused for later taps.
     */
    private val tooltipPower: TooltipDialog by lazy {
        TooltipDialog.newInstance("${getString(R.string.buying_power_title)}", "${getString(R.string.buying_power_tooltip)}")
    }

    private val viewModel by viewModel<TransferMarginViewModel>()

    /**
     * Kept so onStop can dismiss a snackbar that is still on screen.
     */
    private var snackbar: Snackbar? = null
    /**
     * Lets renderState prefill the amount only on the first emission, so later emissions do not
     * overwrite what the user typed.
     */
    private var isFirstTime = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<AppCompatEditText>(R.id.etAmount).addTextChangedListener(ZerosAndLengthInputFilter(editText = requireView().findViewById<AppCompatEditText>(R.id.etAmount)) {})
        // Tapping the source box fills in its full amount: the account balance when moving into
        // margin, otherwise the margin's available amount.
        requireView().findViewById<View>(R.id.bgFrom).setOnClickListener {
            if (isPlus) requireView().findViewById<AppCompatEditText>(R.id.etAmount).setText(viewModel.state.value?.balance) else requireView().findViewById<AppCompatEditText>(R.id.etAmount).setText(viewModel.state.value?.marginBalance?.available)
        }

        requireView().findViewById<AppCompatEditText>(R.id.etAmount).addTextChangedListener(EditTextChangedListener { viewModel.onAmountChanged(it) })

        // The analytics event depends on both type and direction, e.g. Derivatives with isPlus
        // false sends IsolatedMarginTransferMarginToDerivatives; then the keyboard is hidden and
        // the transfer is requested.
        requireView().findViewById<TextView>(R.id.btnTransfer).setOnClickListener {
            AnalyticsManager.sendEvent(
                when(type) {
                    MarginAccountType.Spot -> if (isPlus) IsolatedMarginTransferSpotToMargin else IsolatedMarginTransferMarginToSpot
                    MarginAccountType.Derivatives -> if (isPlus) IsolatedMarginTransferDerivativesToMargin else IsolatedMarginTransferMarginToDerivatives
                }
                )
            requireView().findViewById<AppCompatEditText>(R.id.etAmount).hideKeyboard()
            viewModel.doTransfer()
        }

        requireView().findViewById<ImageView>(R.id.ivPowerTooltip).setOnClickListener {
            tooltipPower.show(childFragmentManager, "TooltipDialog")
        }

        requireView().findViewById<ImageView>(R.id.ivRiskTooltip).setOnClickListener {
            // Does nothing until the state carries a current risk value.
            viewModel.state.value?.currentRisk?.let {
                RiskDetailsDialog.getInstance(it).show(childFragmentManager, "PositionDetailsDialog")
            }
        }

        // Assigned here because onViewCreated runs before onStart, so the view model has symbol
        // and type before start() is called.
        viewModel.symbol = this.symbol
        viewModel.type = this.type
        viewModel.state.observe(viewLifecycleOwner) { renderState(it) }
        // While loading, the progress bar replaces the whole form.
        viewModel.loading.observe(viewLifecycleOwner) {
            requireView().findViewById<ProgressBar>(R.id.progress).isVisible = it
            requireView().findViewById<ConstraintLayout>(R.id.clMainWrapper).isGone = it
        }
        // The event acts only when once is true; on success the amount field is cleared and the
        // quote currency goes into the message.
        viewModel.transferSuccess.observe(viewLifecycleOwner) { action: Action ->
            if (action.once) {
                showSnackbar(R.string.successful_margin_transfer, viewModel.state.value?.quoteCurrency)
                requireView().findViewById<AppCompatEditText>(R.id.etAmount).setText("")
            }
        }
        viewModel.transferError.observe(viewLifecycleOwner) { action: Action ->
            if (action.once) {
                showSnackbar(R.string.failed_margin_transfer)
            }
        }

    }

    override fun onStart() {
        super.onStart()
        // Reassigned before every start() so the view model always knows the direction.
        viewModel.plus = isPlus
        viewModel.start()
    }

    override fun onStop() {
        super.onStop()
        snackbar?.dismiss()
        viewModel.stop()
    }

    @SuppressLint("SetTextI18n")
    private fun renderState(state: TransferMarginState) {
        // The symbol header is updated only when the parent is a TransferMarginFragment; under any
        // other parent this step is skipped.
        val parent = parentFragment
        if (parent is TransferMarginFragment) {
            parent.setSymbol(state.baseCurrency, state.quoteCurrency)
        }

        // Moving into margin: the source shows the account balance and the target shows the margin
        // balance; the else branch shows the reverse with the margin's available amount.
        if (isPlus) {
            requireView().findViewById<TextView>(R.id.tvFromSide).text =
                requireContext().getString(accountTitleResId)
            requireView().findViewById<TextView>(R.id.tvToSide).text =
                requireContext().getString(R.string.margin)
            requireView().findViewById<TextView>(R.id.tvAmountFrom).text =
                "${state.balance} ${state.quoteCurrency}"
            requireView().findViewById<TextView>(R.id.tvAmountTo).text =
                "${state.marginBalance?.marginBalance} ${state.quoteCurrency}"
            if (isFirstTime) {
                isFirstTime = false
                requireView().findViewById<AppCompatEditText>(R.id.etAmount).setText(state.balance)
            }

            // The button is disabled when the balance parses to zero, e.g. "0.00" gives 0.0.
            if (state.balance.toDouble() == 0.0)
                requireView().findViewById<TextView>(R.id.btnTransfer).showActionDisabled(false)
            else
                requireView().findViewById<TextView>(R.id.btnTransfer).showActionEnabled()
        } else {
            requireView().findViewById<TextView>(R.id.tvFromSide).text =
                requireContext().getString(R.string.margin)
            requireView().findViewById<TextView>(R.id.tvToSide).text =
                requireContext().getString(accountTitleResId)
            requireView().findViewById<TextView>(R.id.tvAmountFrom).text =
                "${state.marginBalance?.available} ${state.quoteCurrency}"
            requireView().findViewById<TextView>(R.id.tvAmountTo).text =
                "${state.balance} ${state.quoteCurrency}"
            if (isFirstTime) {
                isFirstTime = false
                requireView().findViewById<AppCompatEditText>(R.id.etAmount)
                    .setText(state.marginBalance?.available)
            }

            // A missing or unparsable available amount gives null, which is not 0.0, so the button
            // stays enabled in that case.
            if (state.marginBalance?.available?.toDoubleOrNull() == 0.0)
                requireView().findViewById<TextView>(R.id.btnTransfer).showActionDisabled(false)
            else
                requireView().findViewById<TextView>(R.id.btnTransfer).showActionEnabled()
        }

        requireView().findViewById<TextView>(R.id.tvAmountCurrency).text = state.quoteCurrency
        requireView().findViewById<TextView>(R.id.tvBuyingPowerTitle).text =
            requireContext().getString(R.string.buying_power, state.quoteCurrency)
        requireView().findViewById<TextView>(R.id.tvLiqPriceTitle).text =
            requireContext().getString(R.string.liq_price, state.quoteCurrency)

        requireView().findViewById<TextView>(R.id.tvCurrentPower).text = state.currentPower
        requireView().findViewById<TextView>(R.id.tvExpectedPower).text = state.expectedPower
        requireView().findViewById<TextView>(R.id.tvCurrentPrice).text = state.currentLiqPrice
        requireView().findViewById<TextView>(R.id.tvExpectedPrice).text = state.expectedLiqPrice
        requireView().findViewById<TextView>(R.id.tvCurrentRisk).text = state.currentRisk
        requireView().findViewById<TextView>(R.id.tvExpectedRisk).text = state.expectedRisk

        // The liquidation price arrow uses normal colours; risk is inverted, so rising risk is
        // tinted negative.
        setChangeIcon(requireView().findViewById<ImageView>(R.id.ivLiqPriceChange), state.liqPriceIncrease)
        setChangeIcon(requireView().findViewById<ImageView>(R.id.ivRiskChange), state.riskIncrease, true)

        // Both toasts show only when their event reports once as true.
        if (state.error.once) showToast(R.string.something_wrong_try_later)
        if (state.amountNotValid.once) showToast(R.string.amount_not_a_valid)
    }

    // Tints the change arrow; with inverted, an increase is shown as negative.
    private fun setChangeIcon(view: ImageView, increase: Boolean?, inverted: Boolean = false) {
        // Rotation is reset on every call because the same views are redrawn on each emission.
        // Trace: null gives a transparent arrow; true with no inversion rotates 180 degrees and
        // stays green; false with no inversion stays unrotated and turns negative; with inversion
        // the colours of true and false are swapped.
        var colorResId = R.color.green
        view.rotation = 0f
        when {
            increase == null -> colorResId = R.color.transparent
            increase -> {
                view.rotation = 180f
                if (inverted) colorResId = R.color.negative
            }
            !inverted -> colorResId = R.color.negative
        }
        view.setColorFilter(requireContext().color(colorResId), PorterDuff.Mode.SRC_IN)
    }

    /**
     * Does nothing when the view is gone; otherwise it replaces the stored snackbar and adds an Ok
     * action that dismisses it.
     */
    private fun showSnackbar(@StringRes resId: Int, vararg args: Any?) {
        view?.let {
            snackbar = Snackbar.make(it, getString(resId, *args), Snackbar.LENGTH_LONG)
            snackbar?.let { snackbar ->
                snackbar.setAction("Ok") {
                    snackbar.dismiss()
                }.show()
            }
        }
    }

    companion object {
        private const val SYMBOL = "symbol"
        private const val IS_PLUS = "isPlus"
        private const val TYPE = "type"
        /**
         * Position 0 becomes the transfer into margin and any other position the transfer out of
         * margin.
         */
        fun newInstance(position: Int, symbol: String, type: MarginAccountType): TransferMarginTabFragment =
            TransferMarginTabFragment().apply {
                val isPlus = position == 0
                arguments = Bundle().apply {
                    putString(SYMBOL, symbol)
                    putBoolean(IS_PLUS, isPlus)
                    putParcelable(TYPE, type)
                }
            }
    }

}
