/*
 * Lets the user pick a leverage for one symbol in a bottom sheet and returns it through the
 * fragment result API under RESULT_LEVERAGE. getInstance packs the symbol, starting leverage and
 * config into arguments, and lazy properties read them back. The text field and the seek bar both
 * push values into LeverageViewModel.setLeverage, and the state observer writes the result back
 * into both widgets, recolours the help text and turns Apply on or off. The view model is set up
 * in onViewCreated before its getters are read, and it is started and stopped with onStart and
 * onStop.
 */
package mob.exchange.tech.conn.ui.fragments.trades.futures.leverage

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.os.bundleOf
import androidx.core.view.isInvisible
import androidx.fragment.app.setFragmentResult
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.OnSeekChangeListener
import com.warkiz.widget.SeekParams
import kotlin.math.min
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.network.rest.dto.ConfigResponse
import mob.exchange.tech.conn.utils.ExchangeSpannableStringBuilder
import org.koin.androidx.viewmodel.ext.android.viewModel

class LeverageDialog : BottomSheetDialogFragment() {

    /**
     * This is 0 when the arguments or the key are missing.
     */
    private val initialSelectedLeverage: Int by lazy { arguments?.getInt(INITIAL_LEVERAGE) ?: 0 }
    private val symbolId by lazy { arguments?.getString(SYMBOL_ID) ?: "" }
    private val config: ConfigResponse? by lazy {
        arguments?.getParcelable(
            CONFIG
        )
    }
    /**
     * This is 0 when config is null, which makes the bad range in the state observer empty and
     * stops setupSeekBar early.
     */
    private val maxLeverage by lazy { config?.maxInitialLeverage?.toInt() ?: 0 }

    /**
     * This colours the good_leverage_detail text in the help view.
     */
    private val goodLeverageSpan by lazy {
        ForegroundColorSpan(
            resources.getColor(
                R.color.darkSecondary
            )
        )
    }
    /**
     * This colours the bad_leverage_detail text in the help view.
     */
    private val badLeverageSpan by lazy {
        ForegroundColorSpan(
            resources.getColor(
                R.color.negative
            )
        )
    }

    private val viewModel: LeverageViewModel by viewModel()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The soft keyboard stays hidden when the sheet opens, even though it holds an edit field.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = layoutInflater.inflate(R.layout.futures_dialog_leverage, null)

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        // This must run before getSymbol and the LiveData getters below are used.
        viewModel.setup(symbolId, initialSelectedLeverage, config)

        requireView().findViewById<TextView>(R.id.btnSelectSymbol).text = viewModel.getSymbol()
        requireView().findViewById<TextView>(R.id.btnApply).setOnClickListener {
            // If the state or its leverage is null, no result is set but the sheet still closes.
            viewModel.getState().value?.leverage?.let { leverage ->
                setFragmentResult(RESULT_LEVERAGE, bundleOf(RESULT_LEVERAGE to leverage))
            }
            dismiss()
        }
        viewModel.getMaxPosition().observe(viewLifecycleOwner) {
            // Unlimited shows a string resource here, unlike buying power, which shows nothing for
            // Unlimited.
            requireView().findViewById<TextView>(R.id.maximumText).text = when (it) {
                is LeverageDialogField.Value -> it.text
                is LeverageDialogField.Unlimited -> getString(R.string.unlimited)
                else -> null
            }
            // isInvisible keeps the layout space while hiding both the title and the value.
            requireView().findViewById<TextView>(R.id.maximumText).isInvisible = it.isEmpty()
            requireView().findViewById<TextView>(R.id.maximumTitle).isInvisible = it.isEmpty()
        }
        viewModel.getBuyingPower().observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.buyingPowerText).text = when (it) {
                is LeverageDialogField.Value -> it.text
                is LeverageDialogField.Unlimited -> null
                else -> null
            }
            requireView().findViewById<TextView>(R.id.buyingPowerText).isInvisible = it.isEmpty()
            requireView().findViewById<TextView>(R.id.buyingPowerTitle).isInvisible = it.isEmpty()
        }
        viewModel.getState().observe(viewLifecycleOwner) {
            val leverage = it.leverage
            // This caps the buying-power limit at maxLeverage, e.g. maxLeverage 50 and a limit
            // that converts to 75 gives 50; a null limit stays null.
            val maxBuyingPowerLeverage = it.maxBuyingPowerLeverage?.let { maxLeverage.coerceAtMost(it.toInt()) }

            // setText moves the cursor, so its old end is saved and restored, clamped to the new
            // length: a cursor at 3 in "100" becomes 2 when the state turns to 10.
            val oldEditTextCursorSelection =
                requireView().findViewById<AppCompatEditText>(R.id.leverageEditText).selectionEnd
            // This also fires afterTextChanged, which passes the parsed value back to setLeverage.
            requireView().findViewById<AppCompatEditText>(R.id.leverageEditText).setText(
                leverage?.toString() ?: ""
            )
            requireView().findViewById<AppCompatEditText>(R.id.leverageEditText).setSelection(
                oldEditTextCursorSelection.coerceAtMost(
                    requireView().findViewById<AppCompatEditText>(
                        R.id.leverageEditText
                    ).length()
                )
            )
            leverage?.let { requireView().findViewById<IndicatorSeekBar>(R.id.leverageSeekBar).setProgress(it.toFloat()) }

            // Apply is enabled only for a positive leverage. Null or zero greys it out at half
            // alpha and hides the help of an earlier value.
            if (leverage != null && leverage > 0) {
                // With maxLeverage 100, values from 21 to 100 count here; with maxLeverage 0 the
                // range is empty.
                val isBadLeverage =
                    leverage in IntRange(MAX_LOW_RISK_LEVERAGE + 1, maxLeverage) // 0-20 is a good range
                // With a capped limit of 50 and leverage 60, both flags are true, so both texts
                // are shown.
                val isGoodLeverage = maxBuyingPowerLeverage != null && leverage >= maxBuyingPowerLeverage
                val needShowHelp =
                    isBadLeverage || isGoodLeverage // help is shown in case of good or bad leverage
                requireView().findViewById<TextView>(R.id.help).isInvisible = !needShowHelp
                if (needShowHelp) {
                    val spannableBuilder = ExchangeSpannableStringBuilder()
                    if (isGoodLeverage) {
                        spannableBuilder.append(
                            getString(R.string.good_leverage_detail),
                            goodLeverageSpan
                        )
                        // The newline puts the bad_leverage_detail text on its own line after the
                        // good one.
                        spannableBuilder.append("\n")
                    }
                    if (isBadLeverage) {
                        spannableBuilder.append(
                            getString(R.string.bad_leverage_detail),
                            badLeverageSpan
                        )
                    }
                    requireView().findViewById<TextView>(R.id.help).text = spannableBuilder
                } else {
                    // This clears any earlier help text while the view stays hidden.
                    requireView().findViewById<TextView>(R.id.help).text = null
                }

                requireView().findViewById<TextView>(R.id.btnApply).isEnabled = true
                requireView().findViewById<TextView>(R.id.btnApply).alpha =
                    1f
            } else {
                requireView().findViewById<TextView>(R.id.help).isInvisible = true
                requireView().findViewById<TextView>(R.id.btnApply).isEnabled = false
                requireView().findViewById<TextView>(R.id.btnApply).alpha =
                    0.5f
            }
        }
        // The title gets a colon appended to the string resource.
        requireView().findViewById<TextView>(R.id.buyingPowerTitle).text =
            "${getString(R.string.buying_power_title)}:"

        setupSeekBar()
    }

    override fun onStart() {
        super.onStart()
        viewModel.start()
    }

    override fun onStop() {
        super.onStop()
        viewModel.stop()
    }

    private fun setupSeekBar() {
        // With no max leverage, the seek bar stays unconfigured and neither input listener is
        // attached, so edits never reach the view model.
        if (maxLeverage == 0) return
        val range = IntRange(1, maxLeverage)
        val tickTexts = mutableListOf<String>()
        // For maxLeverage 100 the step is 20 and the labels are 100, 80 … 0 (six ticks); for 12
        // the step is 2 (seven ticks); for 7 the step is 1 (eight ticks).
        val step = maxLeverage / min(5, maxLeverage)
        // tick labels from the maximum down to zero, reversed below for the seek bar
        for (i in maxLeverage downTo 0 step step) {
            tickTexts += i.toString()
        }
        // The seek bar runs from 1 to maxLeverage.
        requireView().findViewById<IndicatorSeekBar>(R.id.leverageSeekBar).min = range.first.toFloat()
        requireView().findViewById<IndicatorSeekBar>(R.id.leverageSeekBar).max = range.last.toFloat()
        requireView().findViewById<IndicatorSeekBar>(R.id.leverageSeekBar)
            .customTickTexts(tickTexts.reversed()
                .toTypedArray())
        requireView().findViewById<IndicatorSeekBar>(R.id.leverageSeekBar).setProgress(
            initialSelectedLeverage.toFloat()
        )

        requireView().findViewById<IndicatorSeekBar>(R.id.leverageSeekBar)
            .setIndicatorTextFormat("x\${PROGRESS}")
        requireView().findViewById<IndicatorSeekBar>(R.id.leverageSeekBar)
            .setTickCount(tickTexts.size)

        requireView().findViewById<AppCompatEditText>(R.id.leverageEditText)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) = Unit

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) = Unit

                override fun afterTextChanged(s: Editable?) {
                    // Empty or non-numeric text becomes null and is passed on as null.
                    val leverage = s.toString().toIntOrNull()
                    viewModel.setLeverage(leverage)
                }

            })
        requireView().findViewById<IndicatorSeekBar>(R.id.leverageSeekBar)
            .setOnSeekChangeListener(object : OnSeekChangeListener {
            override fun onSeeking(seekParams: SeekParams) {
                // This pushes each intermediate value while the user drags.
                viewModel.setLeverage(seekParams.progress)
            }

            override fun onStartTrackingTouch(seekBar: IndicatorSeekBar) {
                // Dragging starts by taking focus away from the text field if it has it.
                if (requireView().findViewById<AppCompatEditText>(R.id.leverageEditText).isFocused) {
                    requireView().findViewById<AppCompatEditText>(R.id.leverageEditText)
                        .clearFocus()
                }
            }

            override fun onStopTrackingTouch(seekBar: IndicatorSeekBar) {
                // The value at release is sent again, so the final position always reaches the
                // view model.
                viewModel.setLeverage(seekBar.progress)
            }

        })

    }

    companion object {

        private const val INITIAL_LEVERAGE = "initialLeverage"
        private const val SYMBOL_ID = "symbolId"
        private const val CONFIG = "config"
        /**
         * Leverage above this value and up to maxLeverage sets isBadLeverage.
         */
        private const val MAX_LOW_RISK_LEVERAGE = 20

        /**
         * This public key serves as both the fragment result request key and the bundle key for
         * the chosen leverage.
         */
        const val RESULT_LEVERAGE = "resultLeverage"

        /**
         * A null config is stored as is, which leads to maxLeverage 0 and a seek bar left
         * unconfigured.
         */
        fun getInstance(
            symbolId: String,
            initialLeverage: Int,
            config: ConfigResponse?
        ) = LeverageDialog().apply {
            val bundle = Bundle()
            bundle.putString(SYMBOL_ID, symbolId)
            bundle.putInt(INITIAL_LEVERAGE, initialLeverage)
            bundle.putParcelable(CONFIG, config)
            arguments = bundle
        }
    }
}
