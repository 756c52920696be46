/*
 * Keeps one combined estimated account balance, in BTC and USDT, and pushes it to subscribers of a
 * shared processor. Subscribing starts a two-second daemon timer and two margin listeners. While
 * RXCache reports a logged-in user, the timer fetches balances, orders and rates in parallel,
 * stores them in RXCache and derives a base estimate. Each source writes its own field and then
 * calls setupBalance, which emits the sum once all three fields are set. dispose stops the timer
 * and the subscriptions, and nulls the timer so a later subscribe can start polling again.
 */
package mob.exchange.tech.conn.data.shedulers

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.processors.PublishProcessor
import io.reactivex.rxkotlin.subscribeBy

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Timer
import java.util.TimerTask

import mob.exchange.tech.conn.BuildConfig
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.data.network.rest.dto.Rate
import mob.exchange.tech.conn.data.network.sockets.dto.response.margin.Account
import mob.exchange.tech.conn.data.repository.currency.select_margin.IMarginSymbolsRepository
import mob.exchange.tech.conn.domain.models.common.base_result.BaseSocketResult
import mob.exchange.tech.conn.ui.App
import mob.exchange.tech.conn.utils.Formatter

import org.koin.core.KoinComponent
import org.koin.core.inject

object BalanceScheduler: KoinComponent {
    private val repository: IMarginSymbolsRepository by inject()

    /**
     * Last combined total that was emitted; it is readable from outside and cleared by reset.
     */
    var currentEstimateBalance: EstimateBalance? = null
    private var currentBaseBalance: EstimateBalance? = null
    /**
     * The spot and derivatives margin estimates must both be non-null before any total is emitted.
     */
    private var currentSpotMarginBalance: EstimateBalance? = null
    private var currentDerivativesMarginBalance: EstimateBalance? = null

    /**
     * Created together with the timer and holds the in-flight poll subscriptions, so dispose can
     * cancel them.
     */
    private var disposable: CompositeDisposable? = null
    private var spotMarginDisposable: Disposable? = null
    private var derivativesMarginDisposable: Disposable? = null
    private var timer: Timer? = null

    /**
     * A PublishProcessor does not replay, so late subscribers get only later totals;
     * currentEstimateBalance holds the last one.
     */
    private val processor = PublishProcessor.create<EstimateBalance>()

    /**
     * Repeated calls keep a single timer, because startBalanceScheduler checks for null, but each
     * listener is disposed and rebuilt; the same processor is returned every time.
     */
    fun subscribeToBalanceUpdate(): PublishProcessor<EstimateBalance> {
        startBalanceScheduler()
        startSpotMarginBalanceListener()
        startDerivativesMarginBalanceListener()

        return processor
    }

    /**
     * The base estimate is cleared, so the next total waits for a fresh poll result; the margin
     * estimates are kept.
     */
    fun reset() {
        dispose()
        currentEstimateBalance = null
        currentBaseBalance = null
    }

    fun dispose() {
        // cancel stops future runs, and purge drops cancelled tasks from the timer's queue.
        timer?.cancel()
        timer?.purge()
        disposable?.dispose()
        spotMarginDisposable?.dispose()
        derivativesMarginDisposable?.dispose()

        timer = null
    }

    private fun startBalanceScheduler() {
        if (timer == null) {
            disposable = CompositeDisposable()
            // A daemon thread, so the timer does not keep the process alive.
            timer = Timer("balance timer", true)
            // First run is immediate, then every 2000 ms; a poll that outlasts the period is not
            // awaited, so requests can overlap.
            timer?.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    // No request is made while the login state is unset or false.
                    RXCache.isLoggedIn.value?.let {
                        if (it.value) {
                            if (BuildConfig.FLAVOR == "sunflower") {
                                requestBalancesSunflower()
                            } else {
                                requestBalances()
                            }
                        }
                    }
                }
            }, 0, 2000)
        }
    }

    private fun startDerivativesMarginBalanceListener() {
        derivativesMarginDisposable?.dispose()
        // Each futures account update becomes one estimate: every account's marginBalance is
        // converted from its symbol's quote currency to BTC and to USDT, and the results are
        // summed.
        derivativesMarginDisposable = repository.subscribeToFuturesAccounts()
            .map {
                var estimateBtc = 0.0
                var estimateUsdt = 0.0

                val result = it.value as? Map<String, Account> ?: mapOf()
                result.forEach { (symbol, balance) ->
                    val currency = RXCache.futuresSymbols[symbol]?.quoteCurrencyId ?: ""

                    estimateBtc += RXCache.calcEstimatedForBalance(currency, balance.marginBalance, "BTC")
                    estimateUsdt += RXCache.calcEstimatedForBalance(currency, balance.marginBalance, "USDT")
                }

                // BTC is rounded to 8 decimals and USDT to 4, the same accuracy as the base
                // estimate.
                EstimateBalance(Formatter.amountWithAccuracy(estimateBtc, 8), Formatter.amountWithAccuracy(estimateUsdt, 4))
            }
            .subscribe {
                currentDerivativesMarginBalance = it
                setupBalance()
            }
    }

    private fun startSpotMarginBalanceListener() {
        spotMarginDisposable?.dispose()
        // A single zero estimate is emitted, which meets setupBalance's requirement for a spot
        // margin value.
        spotMarginDisposable = Observable.just(EstimateBalance("0.0", "0.0"))
            .subscribe {
                currentSpotMarginBalance = it
                setupBalance()
            }
    }

    /**
     * Same summation as the derivatives listener, but symbols are looked up in RXCache.symbols
     * instead of futuresSymbols.
     */
    private fun startSpotMarginBalanceListenerResult(socketResult: BaseSocketResult<*>): EstimateBalance {
        var estimateBtc = 0.0
        var estimateUsdt = 0.0

        val result = socketResult.value as? Map<String, Account> ?: mapOf()
        result.forEach { (symbol, balance) ->
            val symbolCurrency = RXCache.symbols[symbol]?.quoteCurrencyId ?: ""

            estimateBtc += RXCache.calcEstimatedForBalance(symbolCurrency, balance.marginBalance, "BTC")
            estimateUsdt += RXCache.calcEstimatedForBalance(symbolCurrency, balance.marginBalance, "USDT")
        }

        return EstimateBalance(Formatter.amountWithAccuracy(estimateBtc, 8), Formatter.amountWithAccuracy(estimateUsdt, 4))
    }

    private fun requestBalances() {
        // Runs only after startBalanceScheduler has created the container, and the new
        // subscription is added to it.
        disposable?.let {
            // zip waits for one item from each of the six calls, all fetched in parallel on io
            // threads; if any call fails, the whole poll errors and nothing is stored.
            val baseRequest = Observable.zip(
                App.api.getBalance()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()),
                App.api.getSpotBalance()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()),
                App.api.getDerivativesBalance()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()),
                App.api.getActiveSpotOrders()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()),
                App.api.getRates(null, "BTC")
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()),
                App.api.getRates(null, "USDT")
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()),
                { balance, tradingBalance, derivativesBalance, activeOrders, ratesMainCurrency, ratesSecondaryCurrency ->

                    RXCache.handleBalancesSnapshot(balance)
                    RXCache.handleSpotBalancesSnapshot(tradingBalance)
                    RXCache.handleDerivativesBalancesSnapshot(derivativesBalance)
                    RXCache.handleActiveOrders(activeOrders)
                    RXCache.handleMainCurrencyRates(ratesMainCurrency)
                    RXCache.handleSecondaryCurrencyRates(ratesSecondaryCurrency)

                    // Totals are read back from RXCache, so the six handle calls above must run
                    // first.
                    EstimateBalance(Formatter.amountWithAccuracy(RXCache.getTotalEstimatedBalance(), 8), Formatter.amountWithAccuracy(RXCache.getTotalEstimatedBalanceUsd(), 4))
                }
            ).subscribeOn(io.reactivex.schedulers.Schedulers.computation())

            // On failure, balance access is flagged as denied and the error is reported; the timer
            // keeps polling.
            it.add(baseRequest.subscribeBy(
                onError = {
                    RXCache.accessBalanceDenied = true

                    mob.exchange.tech.conn.utils.ErrorWrapper.onError(it)
                },
                onNext =  {
                    currentBaseBalance = it
                    setupBalance()
                }
            ))
        }
    }

    private fun requestBalancesSunflower() {
        disposable?.let {
            // Same poll, except that rates are built from futures info instead of the two rate
            // calls.
            val baseRequest = Observable.zip(
                App.api.getBalance()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()),
                App.api.getSpotBalance()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()),
                App.api.getDerivativesBalance()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()),
                App.api.getActiveSpotOrders()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()),
                App.api.getFuturesInfo()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()),
                { balance, tradingBalance, derivativesBalance, activeOrders, futuresInfo ->
                    RXCache.handleBalancesSnapshot(balance)
                    RXCache.handleSpotBalancesSnapshot(tradingBalance)
                    RXCache.handleDerivativesBalancesSnapshot(derivativesBalance)
                    RXCache.handleActiveOrders(activeOrders)

                    // Futures index prices keyed by base currency, quoted in USDT
                    val rates = futuresInfo.map {
                        // If removePerp returns ETHUSDT, removing USDT leaves the key ETH.
                        val key = Formatter.removePerp(it.key).replace("USDT", "")

                        key to Rate(
                            key,
                            price = it.value.indexPrice,
                            timestamp = it.value.timestamp,
                        )
                    }.toMap()

                    // The same rates converted to BTC; the BTC entry becomes the USDT rate
                    val formattedRates = HashMap<String, Rate>()
                    // Falls back to 1.0 when there is no BTC entry or its price does not parse, so
                    // the divisions leave prices unchanged.
                    val btcRate = rates["BTC"]?.price?.toDoubleOrNull() ?: 1.0
                    rates.forEach { rate ->
                        if (rate.key != "BTC") {
                            // A USDT price is converted to BTC: with BTC at 50000, an ETH price of
                            // 2500 becomes 0.05000000, floored to 8 decimals.
                            val formattedRate = BigDecimal(rate.value.price).divide(BigDecimal(btcRate), 8, RoundingMode.FLOOR)
                            formattedRates[rate.key] = rate.value.copy(price = formattedRate.toString())
                        } else {
                            // The BTC entry is replaced by the price of one USDT in BTC, which is
                            // 0.00002000 at 50000. No BTC key is written to formattedRates.
                            val formattedRate = BigDecimal(1).divide(BigDecimal(btcRate), 8, RoundingMode.FLOOR)
                            formattedRates["USDT"] = rate.value.copy(symbol = "USDT", price = formattedRate.toString())
                        }
                    }

                    // The BTC-denominated rates become the main rates, and the original USDT
                    // prices become the secondary ones.
                    RXCache.handleMainCurrencyRates(formattedRates)
                    RXCache.handleSecondaryCurrencyRates(rates)

                    val totalEstimatedBalanceUsd = RXCache.getTotalEstimatedBalanceUsd()
                    // The BTC total comes from the USD total and the BTC price: 1000 USDT at 50000
                    // gives 0.02.
                    val totalEstimatedBalanceBtc = BigDecimal(totalEstimatedBalanceUsd).divide(BigDecimal(btcRate), 8, RoundingMode.FLOOR).toDouble()

                    EstimateBalance(Formatter.amountWithAccuracy(totalEstimatedBalanceBtc, 8), Formatter.amountWithAccuracy(totalEstimatedBalanceUsd, 4))
                }
            ).subscribeOn(io.reactivex.schedulers.Schedulers.computation())

            it.add(baseRequest.subscribeBy(
                onError = {
                    RXCache.accessBalanceDenied = true

                    mob.exchange.tech.conn.utils.ErrorWrapper.onError(it)
                },
                onNext =  {
                    currentBaseBalance = it
                    setupBalance()
                }
            ))
        }
    }

    private fun setupBalance() {
        // Nothing is emitted until all three sources have reported at least once.
        val baseBalance = currentBaseBalance ?: return
        val spotMarginBalance = currentSpotMarginBalance ?: return
        val derivativesMarginBalance = currentDerivativesMarginBalance ?: return

        // Example: base 0.5, spot margin 0.0 and derivatives 0.1 give 0.6 BTC before rounding.
        val btcBalance = baseBalance.btc.toDouble() + spotMarginBalance.btc.toDouble() + derivativesMarginBalance.btc.toDouble()
        val usdtBalance = baseBalance.usdt.toDouble() + spotMarginBalance.usdt.toDouble() + derivativesMarginBalance.usdt.toDouble()

        val balance = EstimateBalance(
            btc = Formatter.amountWithAccuracy(btcBalance, 8),
            usdt = Formatter.amountWithAccuracy(usdtBalance, 4)
        )
        currentEstimateBalance = balance

        // The field is set before the emission, so a subscriber reading currentEstimateBalance
        // sees the value it just received.
        processor.onNext(balance)
    }
}
