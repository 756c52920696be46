/*
 * Keeps a buy or sell order form for one trading symbol consistent: price, amount, total, fee
 * rates and a percent-of-balance choice, each pushed to a listener as plain strings. setup reads
 * the symbol's increments from the cache and derives decimal places. subscribe attaches the
 * listener and starts the balance, ticker and fee streams, whose main-thread callbacks fill in
 * price and fee rates and apply a 25% default amount. User edits recompute dependent fields
 * through notifyTotalAndFeeListeners. Subclasses supply balance, leverage, balance-to-amount
 * conversion and the balance stream.
 */
package mob.exchange.tech.conn.domain.interactors.trading.buy_sell

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.data.network.rest.dto.SymbolResponse
import mob.exchange.tech.conn.data.repository.trading.commission.ICommissionRepository
import mob.exchange.tech.conn.data.repository.trading.config.IConfigRepository
import mob.exchange.tech.conn.data.repository.trading.ticker.ISymbolTickerRepository
import mob.exchange.tech.conn.utils.Formatter
import mob.exchange.tech.conn.utils.extensions.isNetworkOffline

abstract class BuySellInteractor(
    private val tickerRepository: ISymbolTickerRepository,
    private val feeRepository: ICommissionRepository,
    private val configRepository: IConfigRepository,
    defaultSymbolId: String,
): IBuySellInteractor {
    protected var symbolId: String = defaultSymbolId
    /**
     * Holds the ticker and fee subscriptions; the balance subscription is kept apart so changeSide
     * can restart it alone.
     */
    protected var disposableBag = CompositeDisposable()
    protected var balanceDisposable: Disposable? = null
    protected var listener: IBuySellInteractor.BuySellListener? = null
    private var symbol: SymbolResponse? = null
    /**
     * The getter is renamed on the JVM because the property getter and the String
     * getCurrentPrice() override would otherwise share a signature.
     */
    @get:JvmName("getCurrentPrice_2")
    protected var currentPrice: BigDecimal? = null
    /**
     * Stays true until the first ticker event, so that event fills the price even for a limit
     * order and applies the 25% default.
     */
    private var priceInInitState = true
    protected var currentAmount: BigDecimal? = null
    protected var currentTotal: BigDecimal? = null
    protected var currentMaker: BigDecimal? = null
    protected var currentTaker: BigDecimal? = null
    protected var currentPercent: Int? = null
    protected var isBuyOperation: Boolean = false
    protected var isMarketType: Boolean = false
        private set
    protected var amountAccuracy: Int = 0
       private set
    protected var totalAccuracy: Int = 0
        private set

    override fun setup(symbolId: String, isBuyOperation: Boolean) {
        this.symbolId = symbolId
        this.isBuyOperation = isBuyOperation
        symbol = RXCache.getSymbol(symbolId)
        // Doubles go through toString so BigDecimal receives the short decimal rather than the
        // binary expansion; both increments default to 1.0 when the symbol is not cached.
        val amountIncrement = BigDecimal((symbol?.quantityIncrement ?: 1.0).toString())
        val priceIncrement = BigDecimal((symbol?.tickSize ?: 1.0).toString())
        amountAccuracy = Formatter.getNumberAfterDot(amountIncrement)
        // The total's places follow the product of both increments, e.g. 0.001 × 0.01 = 0.00001.
        totalAccuracy = Formatter.getNumberAfterDot(amountIncrement.multiply(priceIncrement))
    }

    override fun changeSide(isBuyOperation: Boolean) {
        this.isBuyOperation = isBuyOperation
        // The balance stream is restarted because isBuyOperation has changed; the percent is
        // cleared, not reapplied, so the amount stays as it was.
        balanceDisposable?.dispose()
        subscribeToBalance()
        this.currentPercent = null
        listener?.onPercentChanged(null)
    }

    override fun getSymbol(): SymbolResponse? {
        return symbol
    }

    override fun subscribe(listener: IBuySellInteractor.BuySellListener) {
        this.listener = listener
        subscribeToBalance()
        subscribeToTickers()
        subscribeToFees()
    }

    override fun unsubscribe() {
        this.listener = null
        // clear, unlike dispose, leaves the CompositeDisposable usable for a later subscribe.
        disposableBag.clear()
        balanceDisposable?.dispose()
    }

    /**
     * Leaves the listener attached; setup must run again before the increments are meaningful.
     */
    override fun reset() {
        disposableBag.clear()
        balanceDisposable?.dispose()
        symbolId = ""
        symbol = null
        currentPrice = null
        priceInInitState = true
        currentAmount = null
        currentTotal = null
        currentMaker = null
        currentTaker = null
        currentPercent = null
        isBuyOperation = false
        isMarketType = false
        amountAccuracy = 0
        totalAccuracy = 0
    }

    override fun setMarketType(isMarket: Boolean) {
        isMarketType = isMarket
        // Switching to limit keeps the last market price as the starting limit price.
        if (isMarket) handlePriceChanged(getMarketPrice().toBigDecimalOrNull())
        // A held percent is reapplied so the amount follows the new price.
        currentPercent?.let { setPercent(it) }
        notifyTotalAndFeeListeners()
    }

    override fun setLimitPrice(price: String) {
        if (isMarketType) return
        // Text that does not parse sets the price to null, which blanks the total and fee amounts.
        currentPrice = price.toBigDecimalOrNull()
        currentPercent?.let { setPercent(it) }
        notifyTotalAndFeeListeners()
    }

    override fun getCurrentPrice(): String {
        return currentPrice?.toNumberString() ?: ""
    }

    override fun setAmount(amount: String) {
        // Typing an amount breaks the link to a percent.
        currentPercent = null
        listener?.onPercentChanged(null)
        currentAmount = amount.toBigDecimalOrNull()
        notifyTotalAndFeeListeners()
    }

    override fun getAmount(): String {
        return currentAmount?.toNumberString() ?: ""
    }

    override fun setTotal(total: String) {
        currentPercent = null
        listener?.onPercentChanged(null)
        // Example: total 100, price 3, amountAccuracy 2 gives amount 33.33 (rounded down); with no
        // price the total is divided by 1.
        val inputTotal = total.toBigDecimalOrNull() ?: BigDecimal.ZERO
        val price = currentPrice ?: BigDecimal.ONE
        // BigDecimal equality is scale-sensitive, so the price is normalized before comparison; a
        // zero price returns early because the division would throw.
        if (price.stripTrailingZeros() == BigDecimal.ZERO) return
        currentAmount = inputTotal
            .divide(price, amountAccuracy, RoundingMode.DOWN)
        listener?.onAmountChanged(currentAmount?.toNumberString() ?: "")
        // The total is recomputed but not sent, so the text the user typed is not overwritten.
        notifyTotalAndFeeListeners(false)
    }

    override fun getTotal(): String {
        return currentTotal?.toNumberString() ?: ""
    }

    override fun setPercent(percent: Int) {
        val balance = getBalance()
        val leverage = getLeverage()
        val maxOrderSize = getBalance()
        // Market orders use the ticker quotes; limit orders use the entered price for both sides,
        // and a missing value becomes 0.0, which fails the check below and leaves the amount null.
        val ask = if (isMarketType) tickerRepository.getTicker(symbolId)?.ask else currentPrice?.toDouble()
        val bid = if (isMarketType) tickerRepository.getTicker(symbolId)?.bid else currentPrice?.toDouble()
        val askDouble = ask ?: 0.0
        val bidDouble = bid ?: 0.0
        val config = configRepository.getCachedConfig(symbolId)
        val takerFeeRate = currentTaker?.toDouble()
        val forceCloseFee = config?.forceCloseFee

        // Example: size 100, leverage 10, ask 50, taker 0.001, forceCloseFee 0.001, limit:
        // unitCostRate 0.1021, divisor 51.05, 1.9589 trimmed to increment 0.01 gives 1.95, 50%
        // gives 0.975, rounded up to 0.98.
        currentAmount = if (maxOrderSize != null && leverage != null && askDouble > 0.0 && bidDouble > 0.0 && takerFeeRate != null && forceCloseFee != null) {
            // Cost rate per unit with leverage: margin share, taker fee and force-close fee
            val unitCostRate = 1 / leverage.toDouble() + takerFeeRate + forceCloseFee * (1 / leverage.toDouble() + 1)
            val buyMarketExtra = if (isMarketType) 1.11 else 1.00
            val sellMarketExtra = if (isMarketType) 1.01 else 1.00
            val result = (if (isBuyOperation) {
                maxOrderSize.divide(BigDecimal((leverage.toDouble() * askDouble * buyMarketExtra * unitCostRate).toString()), MathContext.DECIMAL64)
            } else {
                maxOrderSize.divide(BigDecimal((leverage.toDouble() * bidDouble * sellMarketExtra * unitCostRate).toString()), MathContext.DECIMAL64)
            }).let {
                // Subtracting the remainder trims the size down to a whole multiple of the
                // quantity increment.
                it.subtract(
                    it.remainder(
                        (symbol?.quantityIncrement ?: 1.0).let { increment -> BigDecimal(increment.toString()) }
                    )
                )
            }.let { roundedAmount ->
                roundedAmount.multiply(BigDecimal((percent/100.00).toString()))
            }.setScale(amountAccuracy, RoundingMode.UP)
            result
        } else if (leverage == null && balance != null) {
            val numberOfUnits = balance.multiply(BigDecimal((percent / 100.00).toString()))
            calculateAmountForBalance(numberOfUnits)?.setScale(amountAccuracy, RoundingMode.DOWN)
        } else {
            null
        }
        listener?.onAmountChanged(currentAmount?.toNumberString() ?: "")
        notifyTotalAndFeeListeners()
        // The percent is stored only after the amount and totals are pushed.
        currentPercent = percent
        listener?.onPercentChanged(percent)
    }

    override fun getPercent(): Int? = currentPercent

    override fun getMarketPrice(): String {
        val ticker = tickerRepository.getTicker(symbolId)
        var marketPrice = ticker?.ask
        val marketBidPrice = ticker?.bid
        val lastPrice = ticker?.last
        // A market order takes the other side of the book, as in setPercent: a buy pays the ask and
        // a sell gets the bid. A limit order starts at its own side's quote: the bid for a buy and
        // the ask for a sell. Each falls back to the last price.
        if (isBuyOperation != isMarketType) {
            marketPrice = marketBidPrice ?: lastPrice
        } else if (marketPrice == null) {
            marketPrice = lastPrice
        }
        // An empty string when no quote exists, which callers parse to a null price.
        return marketPrice?.toString() ?: ""
    }

    private fun calculateTakerFee(total: BigDecimal?): Fee {
        return calculateFee(currentTaker, total)
    }

    private fun calculateMakerFee(total: BigDecimal?): Fee? {
        // Market orders get no maker fee, so the listener receives no maker update.
        if (isMarketType) return null
        return calculateFee(currentMaker, total)
    }

    /**
     * Rates are fractions: rate 0.001 on total 250 gives percent "0.1" and amount "0.25"; an
     * unknown rate gives two empty strings.
     */
    private fun calculateFee(feePercent: BigDecimal?, total: BigDecimal?): Fee {
        if (feePercent != null) {
            val feePercentString = (feePercent * BigDecimal(100)).toNumberString()
            val feeValueString = if (total != null) (feePercent * total).toNumberString() else ""

            return Fee(
                percent = feePercentString,
                amount = feeValueString
            )
        }
        return Fee("", "")
    }

    /**
     * Used by setPercent both as the spot balance and as the leveraged maximum order size.
     */
    abstract fun getBalance(): BigDecimal?

    open fun getLeverage(): BigDecimal? = null

    /**
     * Converts a share of the balance into an order amount; null leaves the amount empty.
     */
    abstract fun calculateAmountForBalance(balance: BigDecimal): BigDecimal?

    abstract fun subscribeToBalance()

    private fun calculateTotal(price: BigDecimal, amount: BigDecimal): BigDecimal {
        // Example: 1.95 × 50.123 = 97.73985, at totalAccuracy 4 gives 97.7398.
        return (price * amount).setScale(totalAccuracy, RoundingMode.DOWN)
    }

    /**
     * With withTotal false the stored total still changes but the listener keeps its text; without
     * price or amount, fees show only their rate.
     */
    private fun notifyTotalAndFeeListeners(withTotal: Boolean = true) {
        val price = currentPrice
        val amount = currentAmount
        if (price != null && amount != null) {
            currentTotal = calculateTotal(price, amount)
            // currentTotal was assigned on the previous line, so the assertion holds.
            if (withTotal) listener?.onTotalChanged(currentTotal!!.toNumberString())
            val takerFee = calculateTakerFee(currentTotal)
            listener?.onTakerFeeChange(takerFee.percent, takerFee.amount)
            calculateMakerFee(currentTotal)?.let { listener?.onMakerFeeChanged(it.percent, it.amount) }
        } else {
            currentTotal = null
            if (withTotal) listener?.onTotalChanged("")
            listener?.onTakerFeeChange(calculateTakerFee(null).percent, "")
            calculateMakerFee(null)?.let { listener?.onMakerFeeChanged(it.percent, "") }
        }
    }

    private fun subscribeToFees() {
        disposableBag.add(
            feeRepository.getTradingCommission(symbolId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    currentTaker = it.takeLiquidityRate.toBigDecimalOrNull()
                    currentMaker = it.provideLiquidityRate.toBigDecimalOrNull()
                    // The leveraged branch of setPercent needs the taker rate, so the first fee
                    // update is where the default amount can first be computed.
                    if (currentAmount == null) setPercent(25)
                    val price = currentPrice
                    val amount = currentAmount
                    val total = if (price != null && amount != null) calculateTotal(price, amount) else null
                    val takerFee = calculateTakerFee(total)
                    listener?.onTakerFeeChange(takerFee.percent, takerFee.amount)
                    calculateMakerFee(total)?.let { listener?.onMakerFeeChanged(it.percent, it.amount) }
                }, { if (!it.isNetworkOffline()) listener?.onError(it)}
                )
        )
    }

    private fun handlePriceChanged(marketPrice: BigDecimal?) {
        currentPrice = marketPrice
        listener?.onPriceChanged(marketPrice?.stripTrailingZeros()?.toPlainString() ?: "")
    }

    private fun subscribeToTickers() {
        disposableBag.add(
            tickerRepository.subscribeToTicker(symbolId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { notifyTotalAndFeeListeners() }
                .subscribe({
                    if (isMarketType || priceInInitState) {
                        handlePriceChanged(getMarketPrice().toBigDecimalOrNull())
                        // Later market ticks keep the amount and only recompute total and fees.
                        if (priceInInitState) setPercent(25) else notifyTotalAndFeeListeners()
                        priceInInitState = false
                    }
                }, { listener?.onError(it) }
                )
        )
    }

    private fun BigDecimal.toNumberString(): String {
        // toPlainString avoids exponent form, so 100 stripped to 1E+2 still prints as "100".
        return (stripTrailingZeros()).toPlainString()
    }

    protected data class Fee(val percent: String, val amount: String)
}
