/*
 * Builds a live preview for moving funds into or out of a spot or derivatives margin account for
 * one symbol, and submits that transfer. subscribe stores the symbol, direction and account type,
 * looks up the currency names, and starts a combined stream of account, balance, config, ticker
 * and fee that feeds updateState. setAmount recomputes the same preview from cached values.
 * updateState derives buying power, risk and liquidation price before and after the transfer and
 * sends a TransferMarginState to the listener. The repository getters switch on the stored type,
 * so subscribe must run before the other calls, and unsubscribe drops the listener and every
 * subscription.
 */
package mob.exchange.tech.conn.domain.interactors.margin.trasnfer

import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal
import java.math.RoundingMode

import mob.exchange.tech.conn.data.network.rest.dto.BalanceResponse
import mob.exchange.tech.conn.data.network.rest.dto.ConfigResponse
import mob.exchange.tech.conn.data.network.rest.dto.FeeResponse
import mob.exchange.tech.conn.data.network.rest.dto.SymbolResponse
import mob.exchange.tech.conn.data.network.sockets.dto.response.margin.Account
import mob.exchange.tech.conn.data.network.sockets.dto.response.trade.Ticker
import mob.exchange.tech.conn.data.repository.margin.ISetAccountRepository
import mob.exchange.tech.conn.data.repository.symbol.ISymbolRepository
import mob.exchange.tech.conn.data.repository.trading.balance.IBalanceRepository
import mob.exchange.tech.conn.data.repository.trading.commission.ICommissionRepository
import mob.exchange.tech.conn.data.repository.trading.config.IConfigRepository
import mob.exchange.tech.conn.data.repository.trading.margin_pair.IMarginAccountRepository
import mob.exchange.tech.conn.data.repository.trading.ticker.ISymbolTickerRepository
import mob.exchange.tech.conn.domain.interactors.reports.position.RiskInteractor
import mob.exchange.tech.conn.domain.models.common.single_event.Action
import mob.exchange.tech.conn.domain.models.margin.MarginBalance
import mob.exchange.tech.conn.ui.fragments.margin.transfer.MarginAccountType
import mob.exchange.tech.conn.ui.fragments.margin.transfer.TransferMarginState
import mob.exchange.tech.conn.utils.ErrorWrapper
import mob.exchange.tech.conn.utils.Formatter

/**
 * Takes a spot and a derivatives implementation of each repository; the getters below choose
 * between each pair by the current account type.
 */
class TransferMarginInteractor(
    private val setMarginAccountRepository: ISetAccountRepository,
    private val setDerivativesAccountRepository: ISetAccountRepository,
    private val spotBalanceRepository: IBalanceRepository<BalanceResponse>,
    private val derivativesBalanceRepository: IBalanceRepository<BalanceResponse>,
    private val spotMarginAccountRepository: IMarginAccountRepository,
    private val derivativesMarginAccountRepository: IMarginAccountRepository,
    private val symbolRepository: ISymbolRepository,
    private val configRepository: IConfigRepository,
    private val tickerRepository: ISymbolTickerRepository,
    private val commissionRepository: ICommissionRepository,
    private val riskInteractor: RiskInteractor
) : ITransferMarginInteractor {

    /**
     * True adds the amount to the margin balance and false subtracts it; every preview calculation
     * and transfer reads this value.
     */
    private var isPlus: Boolean = false
    private var listener: ITransferMarginInteractor.Listener? = null
    /**
     * Held apart from compositeDisposable so subscribeToMarginBalance can replace the live stream
     * without cancelling a pending transfer request.
     */
    private var marginBalanceDisposable: Disposable? = null
    private val compositeDisposable = CompositeDisposable()

    /**
     * Filled by subscribe from the symbol repository; if the symbol is unknown they keep earlier
     * values, or stay empty on a first call.
     */
    private var baseCurrency: String = ""
    private var baseCurrencyId: String = ""
    private var quoteCurrency: String = ""
    private var quoteCurrencyId: String = ""
    /**
     * Raw amount text; calculations parse it with toBigDecimalOrNull, so text that does not parse
     * counts as zero in the preview.
     */
    private var currentAmount: String = ""
    private var symbol: String = ""

    private var type: MarginAccountType = MarginAccountType.default()

    /**
     * Resolved on each access, so these getters follow whatever type the last subscribe stored.
     */
    private val balanceRepository: IBalanceRepository<BalanceResponse>
        get() = when (type) {
            MarginAccountType.Spot -> spotBalanceRepository
            MarginAccountType.Derivatives -> derivativesBalanceRepository
        }

    private val marginAccountRepository: IMarginAccountRepository
        get() = when (type) {
            MarginAccountType.Spot -> spotMarginAccountRepository
            MarginAccountType.Derivatives -> derivativesMarginAccountRepository
        }

    private val setAccountRepository: ISetAccountRepository
        get() = when (type) {
            MarginAccountType.Spot -> setMarginAccountRepository
            MarginAccountType.Derivatives -> setDerivativesAccountRepository
        }

    override fun subscribe(
        listener: ITransferMarginInteractor.Listener,
        symbol: String,
        isPlus: Boolean,
        type: MarginAccountType
    ) {
        this.listener = listener
        this.isPlus = isPlus
        // Derivatives symbols get the perpetual form from Formatter.addPerp, and every lookup
        // after this uses the adjusted symbol.
        val actualSymbol = when (type) {
            MarginAccountType.Spot -> symbol
            MarginAccountType.Derivatives -> Formatter.addPerp(symbol)
        }

        this.symbol = actualSymbol
        this.type = type
        symbolRepository.getSymbol(actualSymbol)?.let {
            baseCurrency = it.baseCurrencyName
            baseCurrencyId = it.baseCurrencyId.orEmpty()
            quoteCurrency = it.quoteCurrencyName
            quoteCurrencyId = it.quoteCurrencyId
        }

        // Must run after type, symbol and quoteCurrencyId are set, because the stream is built
        // from them.
        subscribeToMarginBalance()
    }

    override fun unsubscribe() {
        listener = null
        // clear keeps the composite usable for a later subscribe, whereas dispose would make it
        // reject new additions.
        compositeDisposable.clear()
        marginBalanceDisposable?.dispose()
        marginBalanceDisposable = null
    }

    /**
     * Stored before the balance check, so later stream emissions use the new amount even when no
     * cached balance exists yet.
     */
    override fun setAmount(amount: String) {
        currentAmount = amount

        val balance = balanceRepository.getBalance(quoteCurrencyId) ?: return

        currentAmount = amount
        // Falls back to an empty Account for the symbol, so a preview still appears before the
        // account has been loaded.
        updateState(
            marginAccountRepository.getMarginAccount(symbol) ?: Account(symbol = symbol),
            balance,
            configRepository.getCachedConfig(symbol),
            tickerRepository.getTicker(symbol),
            commissionRepository.getCachedTradingCommission(symbol)
        )
    }

    override fun transfer(state: TransferMarginState) {
        val available = state.balance.toBigDecimal()
        // Uses the account's leverage, for example "10.0" gives 10; otherwise it uses the config's
        // maxInitialLeverage, otherwise 0.
        val maxLeverage =
            state.marginBalance?.leverage?.toDoubleOrNull()?.toInt() ?: (state.config?.maxInitialLeverage?.toInt()
                ?: 0)
        // If the account leverage parses to zero or less, the config maximum is tried again.
        val leverage =
            if (maxLeverage > 0) maxLeverage else state.config?.maxInitialLeverage?.toInt()
                ?: 0
        // Without a parsable margin balance the method ends with no state update and no error.
        val marginBalance =
            state.marginBalance?.marginBalance?.toBigDecimalOrNull()
                ?: return
        val currentAvailable = state.marginBalance?.available?.toBigDecimalOrNull()
        val amountToTransfer = if (state.amountToTransfer.isNotEmpty()) state.amountToTransfer.toBigDecimal() else BigDecimal.ZERO
        // Deposits are checked against the balance outside the margin account; withdrawals are
        // checked against the margin account's available amount.
        val error = if (isPlus) amountToTransfer > available else amountToTransfer > currentAvailable!!

        // An empty amount counts as zero and, like "0.00", is reported as an error.
        if (amountToTransfer.signum() == 0 || error) {
            // The unchanged state is sent back with a one-shot invalid-amount flag.
            listener?.onStateUpdate(state.copy(amountNotValid = Action(true)))
        } else {
            // With no usable leverage the request is not sent and nothing is reported.
            if (leverage <= 0) return
            // The repository receives the new total, not the delta: a margin balance of 100 with
            // 30 gives 130 for a deposit or 70 for a withdrawal.
            val newBalance = if (isPlus) marginBalance + amountToTransfer else marginBalance - amountToTransfer
            transfer(symbol, leverage.toString(), newBalance)
        }
    }

    /**
     * Sets the account's total margin balance and leverage; the response carries either an account
     * and balance pair or an error.
     */
    private fun transfer(symbol: String, leverage: String, marginBalance: BigDecimal) {
        compositeDisposable.add(
            setAccountRepository.updateAccount(
                symbol,
                marginBalance.toPlainString(),
                leverage
            ).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val result = it.value
                    val account = result?.first
                    val balance = result?.second
                    val config = configRepository.getCachedConfig(symbol)
                    val ticker = tickerRepository.getTicker(symbol)
                    val fee = commissionRepository.getCachedTradingCommission(symbol)

                    // Success needs both the account and the balance; if either is missing, the
                    // transfer is reported as failed.
                    if (account != null && balance != null) {
                        updateState(account, balance, config, ticker, fee)
                        // Cleared after updateState, so the emitted state still shows the
                        // transferred amount, while later recomputations use zero.
                        currentAmount = ""
                        listener?.onTransferSuccess()

                        // Rebuilds the live stream, which disposes the previous one.
                        subscribeToMarginBalance()
                    } else {
                        // An error without a throwable is wrapped in a Throwable whose message is
                        // the error message serialised by Gson.
                        it.error?.let { error ->
                            ErrorWrapper.onError(error.throwable ?: Throwable(Gson().toJson(error.message)))
                        }
                        listener?.onTransferError()
                    }
                }, {
                    // Transport or stream failure of the update call.
                    ErrorWrapper.onError(it)
                    listener?.onTransferError()
                })
        )
    }

    private fun subscribeToMarginBalance() {
        // Disposing first keeps exactly one stream feeding updateState.
        marginBalanceDisposable?.dispose()
        // combineLatest emits only after every source has emitted once, so the balance source
        // starts with the cached or an empty balance. Config and commission become observables,
        // and their last value is reused on later emissions. An error in any source ends the
        // stream, and it is rebuilt only by subscribe or after a successful transfer.
        marginBalanceDisposable = Observable
            .combineLatest(
                marginAccountRepository.subscribeToMarginAccount(symbol),
                balanceRepository.getBalanceObservable(quoteCurrencyId)
                    .startWith(balanceRepository.getBalance(quoteCurrencyId) ?: BalanceResponse(quoteCurrencyId)),
                configRepository.getConfig(symbol).toObservable(),
                tickerRepository.subscribeToTicker(symbol, 0),
                commissionRepository.getTradingCommission(symbol).toObservable(),
                { marginAccount, balance, config, ticker, fee ->
                    Result(marginAccount, balance, ticker, fee, config)
                }
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                   updateState(it.account, it.balance, it.config, it.ticker, it.fee)
            }, {
                ErrorWrapper.onError(it)
            })
    }

    /**
     * Every "after" value uses currentAmount with the direction in isPlus.
     */
    private fun updateState(
        account: Account,
        balance: BalanceResponse,
        config: ConfigResponse?,
        ticker: Ticker?,
        fee: FeeResponse?
    ) {
        val marginBalance = account.toMarginBalance()

        val (buyingPower, newBuyingPower) = getBuyingPower(marginBalance)
        val (currentRisk, newRisk) = getRisk(account, config, ticker, fee)
        // "0.0" when the account has no position.
        val priceLiquidation = account.position?.priceLiquidation ?: "0.0"

        // When the symbol is unknown, the new liquidation price is "0.0" and its direction is
        // null.
        val (isProfitable, priceLiquidationAfterTransfer) = symbolRepository
            .getSymbol(symbol)
            ?.let { getLiqPrice(account, it) }
            ?: (null to "0.0")

        // Risk is truncated toward zero to a whole number, so 37.9 becomes "37".
        val currentRiskValue = currentRisk.setScale(0, RoundingMode.DOWN).toPlainString().orEmpty()
        val newRiskValue = newRisk.setScale(0, RoundingMode.DOWN).toPlainString().orEmpty()

        // null when the risk stays the same
        val isRiskGrowing = if (currentRisk == newRisk) null else currentRisk < newRisk

        listener?.onStateUpdate(
            TransferMarginState(
                baseCurrency,
                Formatter.removePerp(quoteCurrency),
                balance.available ?: "0.0",
                marginBalance,
                config,
                currentAmount,
                buyingPower,
                newBuyingPower,
                priceLiquidation,
                priceLiquidationAfterTransfer,
                isProfitable,
                currentRiskValue,
                newRiskValue,
                isRiskGrowing
            )
        )
    }

    /**
     * One combined stream emission; config is non-null here, unlike the parameter of updateState.
     */
    private data class Result(
        val account: Account,
        val balance: BalanceResponse,
        val ticker: Ticker?,
        val fee: FeeResponse?,
        val config: ConfigResponse
    )

    /**
     * Both risks use the same position, leverage, prices and fees, and differ only in margin
     * balance. A missing position, ticker or fee gives zero for both, so isRiskGrowing becomes
     * null. A missing ask or bid is passed as 0.
     */
    private fun getRisk(
        account: Account,
        config: ConfigResponse?,
        ticker: Ticker?,
        fee: FeeResponse?
    ): Pair<BigDecimal, BigDecimal> {
        val position = account.position
        val current = currentAmount.toBigDecimalOrNull() ?: BigDecimal.ZERO
        val accountMarginBalance = account.marginBalance?.toBigDecimalOrNull() ?: BigDecimal.ZERO
        /**
         * For example, a margin balance of 50 with an amount of 20 gives 70 when adding and 30
         * when withdrawing.
         */
        val newMarginBalance = if (isPlus) accountMarginBalance + current else accountMarginBalance - current

        return if (position == null || ticker == null || fee == null) {
            BigDecimal.ZERO to BigDecimal.ZERO
        } else {
            val currentRisk = riskInteractor.getRisk(
                config,
                position,
                account.leverage,
                account.marginBalance,
                ticker.ask ?: .0,
                ticker.bid ?: .0,
                fee.takeLiquidityRate,
                fee.provideLiquidityRate
            )

            val newRisk = riskInteractor.getRisk(
                config,
                position,
                account.leverage,
                newMarginBalance.toPlainString(),
                ticker.ask ?: .0,
                ticker.bid ?: .0,
                fee.takeLiquidityRate,
                fee.provideLiquidityRate
            )

            currentRisk to newRisk
        }
    }

    /**
     * The change equals amount times leverage. From 500 buying power at leverage 5, a deposit of
     * 10 gives "550", and a withdrawal of 200 gives -500, which is clamped to "0".
     */
    private fun getBuyingPower(marginBalance: MarginBalance): Pair<String, String> {
        val buyingPower = BigDecimal(marginBalance.buyingPower).setScale(4, RoundingMode.HALF_UP)

        val amount = (currentAmount.toBigDecimalOrNull() ?: BigDecimal.ZERO) * BigDecimal(marginBalance.leverage)
        val newBuyingPower = (if (isPlus) buyingPower + amount else buyingPower - amount)
            .let { if (it < BigDecimal.ZERO) BigDecimal.ZERO else it }
            .setScale(4, RoundingMode.HALF_UP)

        return buyingPower.stripTrailingZeros().toPlainString() to
                newBuyingPower.stripTrailingZeros().toPlainString()
    }

    // Estimates the liquidation price after the transfer and whether it moves up (true) or down (false)
    private fun getLiqPrice(account: Account, symbol: SymbolResponse): Pair<Boolean?, String> {
        // Without a position there is no estimate and no direction.
        val position = account.position
            ?: return null to "0.0"
        val priceEntry = position.priceEntry?.toBigDecimalOrNull() ?: BigDecimal.ZERO
        val transferAmount = currentAmount.toBigDecimalOrNull() ?: BigDecimal.ZERO
        val marginBalance = account.marginBalance?.toBigDecimalOrNull() ?: BigDecimal.ZERO

        val newSelectedMM = if (isPlus) marginBalance + transferAmount else marginBalance - transferAmount

        // A missing quantity defaults to one, so the division below has a divisor.
        val currentQuantity = position.quantity?.toBigDecimalOrNull() ?: BigDecimal.ONE
        val takerRate = BigDecimal(symbol.takeLiquidityRate)
        val makerRate = BigDecimal(symbol.provideLiquidityRate.toString())
        // The position's current liquidation price serves as the baseline for the 0.5% loss term
        // and for the final comparison.
        val maintenance = position.priceLiquidation?.toBigDecimalOrNull() ?: BigDecimal.ZERO

        val maxLoss: BigDecimal = maintenance.multiply(BigDecimal("0.005"))
        // The largest of taker rate, maker rate and 0.5% of the current liquidation price; for
        // example, 20000 gives 100, which exceeds typical fee rates.
        val tmrRate: BigDecimal = maxOf(takerRate, makerRate, maxLoss)

        // Twice the account leverage; an unparsable leverage gives zero.
        val liquidationFee = (account.leverage?.toBigDecimalOrNull() ?: BigDecimal.ZERO).multiply(BigDecimal(2))

        // divide with only a rounding mode keeps the dividend's scale, so a margin of "100" over a
        // quantity of 3 gives 33.
        val newSelectedMMRate = newSelectedMM.divide(currentQuantity, RoundingMode.HALF_EVEN)
        // Quantity above zero uses 1 plus rate plus fee, and any other quantity uses 1 minus both.
        val exitFactor =
            if (currentQuantity.compareTo(BigDecimal.ZERO) > 0) BigDecimal.ONE.add(tmrRate).add(liquidationFee) else
                BigDecimal.ONE.subtract(tmrRate).subtract(liquidationFee)

        // BigDecimal equals also compares scale, so this branch is taken only for a zero at scale
        // 0.
        val liquidationPrice = if (exitFactor == BigDecimal.ZERO) BigDecimal.ZERO
        else priceEntry.subtract(newSelectedMMRate.divide(exitFactor, RoundingMode.HALF_EVEN))

        // A negative estimate is clamped to zero.
        val correctedLiquidationPrice = if (liquidationPrice < BigDecimal.ZERO) BigDecimal.ZERO else liquidationPrice

        val result = correctedLiquidationPrice.subtract(maintenance).setScale(4, RoundingMode.HALF_UP)

        // A difference that rounds to zero at four places gives a null direction.
        if (result.toDouble() == 0.0) return null to correctedLiquidationPrice.setScale(4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()

        // True when the new price is above the current one: a current price of 20000 and a new one
        // of 19500.5 give false and "19500.5".
        return (result > BigDecimal.ZERO) to correctedLiquidationPrice.setScale(4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
    }

    /**
     * Copies the socket Account into the domain MarginBalance used by the state and by
     * getBuyingPower.
     */
    private fun Account.toMarginBalance(): MarginBalance {
        return MarginBalance(
            symbol = symbol,
            marginBalance = marginBalance,
            marginBalanceOrders = marginBalanceOrders,
            marginBalanceRequired = marginBalanceRequired,
            leverage = leverage
        )
    }
}
