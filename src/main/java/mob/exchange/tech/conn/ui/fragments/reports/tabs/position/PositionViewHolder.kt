/*
 * Shows one margin position as a RecyclerView row and routes its three action buttons to the
 * callbacks supplied by the caller. bind stores the position in itemMarginPosition and then fills
 * every text field. Each private set* helper and each click handler reads that cached value, so
 * bind must run before either does anything useful. Amounts are shown as plain strings, and some
 * parts are dimmed or tinted with colour spans whose offsets are computed from the lengths of the
 * formatted pieces.
 */
package mob.exchange.tech.conn.ui.fragments.reports.tabs.position

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.domain.models.margin.MarginPositionFull
import mob.exchange.tech.conn.utils.AnalyticsManager
import mob.exchange.tech.conn.utils.Formatter
import mob.exchange.tech.conn.utils.extensions.color
import mob.exchange.tech.conn.utils.extensions.setTextWithColor

/**
 * The default arguments look each child view up once, when the holder is created. btnMargin and
 * btnClose have no val, so they are only reachable in init, where their listeners are attached.
 */
class PositionViewHolder(
    view: View,
    private val marginListener: (MarginPositionFull) -> Unit,
    private val closeListener: (MarginPositionFull) -> Unit,
    private val changeLeverageListener: (MarginPositionFull) -> Unit,
    btnMargin: TextView = view.findViewById(R.id.btnMargin),
    btnClose: TextView = view.findViewById(R.id.btnClose),
    private val btnChangeLeverage: TextView = view.findViewById(R.id.btnChangeLeverage),
    private val tvMarginPair: TextView = view.findViewById(R.id.tvMarginPair),
    private val tvPositionValue: TextView = view.findViewById(R.id.tvPositionValue),
    private val tvEntLiqPriceValue: TextView = view.findViewById(R.id.tvEntLiqPriceValue),
    private val tvPnlUnrPnlValue: TextView = view.findViewById(R.id.tvPnlUnrPnlValue),
    private val tvMarginValue: TextView = view.findViewById(R.id.tvMarginValue),
    private val tvLeverageValue: TextView = view.findViewById(R.id.tvLeverageValue),
    private val tvRisk: TextView = view.findViewById(R.id.tvRisk),
    private val tvRiskValue: TextView = view.findViewById(R.id.tvRiskValue),
): RecyclerView.ViewHolder(view) {

    /**
     * Holds the last position passed to bind and is replaced whenever the holder is recycled. It
     * stays null until the first bind, and while it is null the button clicks invoke no callback.
     */
    private var itemMarginPosition: MarginPositionFull? = null

    init {
        // The analytics event is sent before the null check, so it is recorded even when no
        // position has been bound yet.
        btnMargin.setOnClickListener {
            AnalyticsManager.sendEvent(AnalyticsManager.Event.OrdersAddMargin)
            itemMarginPosition?.let {
                marginListener.invoke(it)
            }
        }

        btnClose.setOnClickListener {
            AnalyticsManager.sendEvent(AnalyticsManager.Event.OrdersClosePosition)
            itemMarginPosition?.let {
                closeListener.invoke(it)
            }
        }

        btnChangeLeverage.setOnClickListener {
            AnalyticsManager.sendEvent(AnalyticsManager.Event.OrdersChangeLeverage)
            itemMarginPosition?.let {
                changeLeverageListener.invoke(it)
            }
        }
    }

    fun bind(marginPosition: MarginPositionFull) {
        // This has to be assigned before the set* calls below, because each of them reads this
        // field rather than taking a parameter.
        itemMarginPosition = marginPosition

        tvMarginPair.text = Formatter.addPerpetualString(
            String.format(
                "%s/%s",
                marginPosition.baseCurrency,
                marginPosition.quoteCurrency
            ),
            tvMarginPair.context
        )

        tvLeverageValue.text = String.format(
            "×%s",
            marginPosition.leverage
        )

        // Leverage can only be changed for perpetual positions
        btnChangeLeverage.isVisible = Formatter.isPerp(marginPosition.symbol)

        setPositionValue()
        setEntLiqPrice()
        setPnlUnrPnl()
        setMarginValue()
        setRisk()
    }

    private fun setPositionValue() {
        itemMarginPosition?.let {
            // The side word is coloured across the range 0 until its length. For any other
            // position type the label is empty, so the range is 0 to 0 and no text is coloured.
            val (sideLabel, colorId) = when (it.positionType) {
                MarginPositionFull.PositionType.LONG -> itemView.context.getString(R.string.long_word) to R.color.green
                MarginPositionFull.PositionType.SHORT -> itemView.context.getString(R.string.short_word) to R.color.negative
                else -> {
                    "" to 0
                }
            }

            // For example, a label of four characters, quantity 0.5 and base BTC give "<label> 0.5
            // BTC", and the colour covers characters 0 to 4.
            val value = String.format("%s %s %s", sideLabel, it.quantity, it.baseCurrency)
            tvPositionValue.setTextWithColor(value, colorId, 0, sideLabel.length)
        }
    }

    private fun setEntLiqPrice() {
        itemMarginPosition?.let {
            val quoteCurrency = Formatter.removePerp(it.quoteCurrency)

            val value = String.format(
                "%s / %s %s",
                it.priceEntry,
                it.priceLiquidation,
                quoteCurrency
            )

            val spannableText = SpannableString(value)
            // Using "100 / 80 USDT" as the text: the slash sits at priceEntry.length + 1 = 4 and
            // is dimmed over 4 until 5. The second span starts at 13 - 4 - 1 = 8 and dims " USDT",
            // the space together with the currency.
            val firstUnitStartIndex = it.priceEntry.length + 1
            val firstUnitEndIndex = firstUnitStartIndex + 1
            // quoteCurrency is the value after removePerp, so the offsets are measured against the
            // text that is actually displayed.
            val secondUnitStartIndex = value.length - quoteCurrency.length - 1
            val secondUnitEndIndex = value.length

            spannableText.setSpan(
                ForegroundColorSpan(itemView.context.color(R.color.textPrimary_50)),
                firstUnitStartIndex,
                firstUnitEndIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            spannableText.setSpan(
                ForegroundColorSpan(itemView.context.color(R.color.textPrimary_50)),
                secondUnitStartIndex,
                secondUnitEndIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            tvEntLiqPriceValue.text = spannableText
        }
    }

    private fun setPnlUnrPnl() {
        itemMarginPosition?.let {
            val quoteCurrency = Formatter.removePerp(it.quoteCurrency)

            val value = String.format(
                "%s / %s %s (%s%%)",
                it.pnl,
                it.unrPnl,
                quoteCurrency,
                it.unrPnlChangePercent
            )

            val spannableText = SpannableString(value)

            // With pnl "5", unrPnl "-2" and quote "USDT", the text is "5 / -2 USDT (1.5%)". The
            // slash at index 2 is dimmed, and the second span starts at 1 + 3 + 2 + 1 = 7 and
            // covers "USDT" (7 until 11). The percent part keeps the default colour, and %% in the
            // format prints a single literal %.
            val firstUnitStartIndex = it.pnl.length + 1
            val firstUnitEndIndex = firstUnitStartIndex + 1
            val secondUnitStartIndex = it.pnl.length + 3 + it.unrPnl.length + 1
            val secondUnitEndIndex = secondUnitStartIndex + quoteCurrency.length

            spannableText.setSpan(
                ForegroundColorSpan(itemView.context.color(R.color.textPrimary_50)),
                firstUnitStartIndex,
                firstUnitEndIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            spannableText.setSpan(
                ForegroundColorSpan(itemView.context.color(R.color.textPrimary_50)),
                secondUnitStartIndex,
                secondUnitEndIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            tvPnlUnrPnlValue.text = spannableText
        }
    }

    private fun setMarginValue() {
        itemMarginPosition?.let {
            val quoteCurrency = Formatter.removePerp(it.quoteCurrency)

            val value = String.format(
                "%s %s",
                it.marginBalance,
                quoteCurrency,
            )

            // For "12.3 USDT" (length 9), the dimmed range starts at 9 - 4 - 1 = 4, so it covers
            // the space and the currency.
            tvMarginValue.setTextWithColor(
                value,
                R.color.textPrimary_50,
                value.length - quoteCurrency.length - 1,
                value.length
            )
        }
    }

    private fun setRisk() {
        itemMarginPosition?.let {
            val isPerp = Formatter.isPerp(it.symbol)
            // Both the label and the value follow the same perp check. When they are hidden,
            // tvRiskValue keeps whatever text it held before.
            tvRisk.isVisible = isPerp
            tvRiskValue.isVisible = isPerp
            if (isPerp) {
                tvRiskValue.text = it.risk
            }
        }
    }
}
