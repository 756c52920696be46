/*
 * Backs a leverage dialog: it holds a symbol, a config and a chosen leverage, listens for
 * derivatives margin account updates, and republishes three LiveData values whenever the leverage
 * or the account changes. setup must run before start, because start passes the stored symbolId to
 * the interactor before subscribing; stop unsubscribes. Each recompute posts a State carrying the
 * leverage and a leverage cap derived from free margin, plus display text for the maximum position
 * and the buying power. All three figures come from the config's limitBase, limitPower and
 * unlimitedThreshold and the account's free margin.
 */
package mob.exchange.tech.conn.ui.fragments.trades.futures.leverage

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt

import mob.exchange.tech.conn.data.network.rest.dto.ConfigResponse
import mob.exchange.tech.conn.data.network.sockets.dto.response.margin.Account
import mob.exchange.tech.conn.domain.interactors.margin.leverage.ILeverageInteractor
import mob.exchange.tech.conn.domain.interactors.trading.exchange.IExchangeInteractor
import mob.exchange.tech.conn.ui.fragments.margin.transfer.MarginAccountType
import mob.exchange.tech.conn.utils.Formatter

class LeverageViewModel(
    private val exchangeInteractor: IExchangeInteractor,
    private val leverageInteractor: ILeverageInteractor
) : ViewModel() {

    private var symbolId: String = ""
    private var config: ConfigResponse? = null
    /**
     * Stays 0 when the config or its maxInitialLeverage is missing. setLeverage then clamps every
     * non-null leverage to 0, so the max position shows Empty and the buying power works out to 0.
     */
    private var maxLeverage: Int = 0
    private var leverage: Int? = null
    private var account: Account? = null

    private val maxPosition: MutableLiveData<LeverageDialogField> = MutableLiveData(LeverageDialogField.Empty)
    private val buyingPower: MutableLiveData<LeverageDialogField> = MutableLiveData(LeverageDialogField.Empty)
    private val state: MutableLiveData<State> = MutableLiveData()

    class State(
        val leverage: Int?,
        val maxBuyingPowerLeverage: Double?,
    )

    fun getMaxPosition(): LiveData<LeverageDialogField> {
        return maxPosition
    }

    fun getBuyingPower(): LiveData<LeverageDialogField> {
        return buyingPower
    }

    fun getState(): LiveData<State> {
        return state
    }

    fun setup(symbolId: String, leverage: Int, config: ConfigResponse?) {
        this.symbolId = symbolId
        this.config = config
        this.maxLeverage = config?.maxInitialLeverage?.toInt() ?: 0
        setLeverage(leverage)
    }

    fun setLeverage(leverage: Int?) {
        // The incoming value is compared before clamping while the stored value is clamped. With a
        // cap of 100, passing 150 stores 100, and passing 150 again still differs from 100, so the
        // state is recomputed.
        if (this.leverage != leverage) {
            // Null is kept as is and clears the leverage.
            this.leverage = leverage?.let { min(it, maxLeverage) }
            setupState()
        }
    }

    /**
     * Type and symbol are set before subscribe, and symbolId comes from setup.
     */
    fun start() {
        leverageInteractor.setListener(object : ILeverageInteractor.Listener {
            override fun onMarginAccountUpdate(account: Account?) {
                this@LeverageViewModel.account = account
                setupState()
            }
        })
        leverageInteractor.setType(MarginAccountType.Derivatives)
        leverageInteractor.setSymbolId(symbolId)
        leverageInteractor.subscribe()
    }

    fun getSymbol(): String {
        return (exchangeInteractor.getSymbol(symbolId)?.run {
            return "${this.baseCurrencyName}/${Formatter.removePerp(this.quoteCurrencyName)}"
        } ?: "")
    }

    fun stop() {
        leverageInteractor.unsubscribe()
    }

    private fun setupState() {
        // Unlike setValue, postValue may be called from a background thread, so the account
        // listener can trigger this method.
        state.postValue(State(
            leverage = leverage,
            maxBuyingPowerLeverage = getMaxBuyingPowerLeverage(),
        ))
        maxPosition.postValue(getMaxPositionText())
        buyingPower.postValue(getBuyingPowerText())
    }

    // Leverage at which buying power (leverage * free margin) meets the position limit (limitBase / leverage^limitPower)
    private fun getMaxBuyingPowerLeverage(): Double? {
        val account = this.account ?: return null
        val config = this.config ?: return null
        val base = config.limitBase ?: return null
        val pow = config.limitPower ?: return null
        // Free margin is the balance minus the margin held by orders and the required margin.
        val marginBalance = BigDecimal(account.marginBalance)
            .subtract(BigDecimal(account.marginBalanceOrders))
            .subtract(BigDecimal(account.marginBalanceRequired))
        // Zero or negative free margin gives no cap. Example: base 1,000,000, power 1 and free
        // margin 100 give L^2 = 10,000, so L = 100.
        return if (marginBalance <= BigDecimal.ZERO) {
            null
        } else {
            (base / marginBalance.toDouble()).pow(1 / (1 + pow))
        }
    }

    private fun getMaxPositionText(): LeverageDialogField {
        val leverage = leverage ?: return LeverageDialogField.Empty
        if (leverage <= 0) {
            return LeverageDialogField.Empty
        }
        val config = config ?: return LeverageDialogField.Empty
        val symbol = exchangeInteractor.getSymbol(symbolId) ?: return LeverageDialogField.Empty
        // A missing base or power defaults to 0, so a base of 0 shows "0".
        val base = config.limitBase ?: 0.0
        val pow = config.limitPower ?: 0.0
        val unlimitedThreshold = config.unlimitedThreshold ?: 0.0
        // At or below the threshold no limit applies. For example, a threshold of 10 with leverage
        // 10 shows Unlimited.
        return if (leverage <= unlimitedThreshold) {
            LeverageDialogField.Unlimited
        } else {
            // Example: base 1,000,000, power 1 and leverage 20 give 50,000. It is rounded to an
            // int and printed as "50 000" followed by the currency.
            val value = base / leverage.toDouble().pow(pow)
            val currencyName = Formatter.removePerp(symbol.quoteCurrencyName)
            LeverageDialogField.Value("${positionFormat.format(value.roundToInt())} $currencyName")
        }
    }

    private fun getBuyingPowerText(): LeverageDialogField {
        val account = account ?: return LeverageDialogField.Empty
        val leverage = leverage ?: return LeverageDialogField.Empty
        // toInt truncates the cap, for example 100.7 becomes 100. A null cap (no account or
        // config, or non-positive free margin) gives Empty.
        val maxBuyingPowerLeverage = getMaxBuyingPowerLeverage()?.toInt() ?: return LeverageDialogField.Empty
        val symbol = exchangeInteractor.getSymbol(symbolId) ?: return LeverageDialogField.Empty
        val marginBalance = BigDecimal(account.marginBalance)
            .subtract(BigDecimal(account.marginBalanceOrders))
            .subtract(BigDecimal(account.marginBalanceRequired))
            .toDouble()
        // The smaller of the chosen leverage and the cap is used. Leverage 150, cap 100 and margin
        // 100 give "10 000.0000".
        val value = minOf(maxBuyingPowerLeverage, leverage) * marginBalance
        val currencyName = Formatter.removePerp(symbol.quoteCurrencyName)
        return LeverageDialogField.Value("${buyingPowerFormat.format(value)} $currencyName")
    }

    companion object {
        /**
         * A fixed English locale with a '.' decimal separator and space grouping keeps the output
         * the same whatever the device locale.
         */
        private val formatSymbols = DecimalFormatSymbols(Locale.ENGLISH).apply {
            decimalSeparator = '.'
            groupingSeparator = ' '
        }
        private val buyingPowerFormat = DecimalFormat("#,##0.0000", formatSymbols)
        private val positionFormat = DecimalFormat("###,###.#", formatSymbols)
    }
}
