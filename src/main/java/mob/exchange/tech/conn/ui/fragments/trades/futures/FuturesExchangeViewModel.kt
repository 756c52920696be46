/*
 * Collects a perpetual's live data for the futures page into LiveData. setSymbolId points the
 * exchange and leverage interactors at the symbol and seeds the price from the cached ticker.
 * start registers the private listener and subscribes to the index price, and stop undoes both;
 * listening makes each call idempotent. The listener turns interactor callbacks into the rounded
 * change, formatted price, balance, leverage and position state. leverageClicked loads the margin
 * config and emits a one-time event that opens the sheet.
 */
package mob.exchange.tech.conn.ui.fragments.trades.futures

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.math.BigDecimal
import java.math.RoundingMode
import mob.exchange.tech.conn.data.network.rest.dto.ConfigResponse
import mob.exchange.tech.conn.data.network.sockets.dto.response.trade.Ticker
import mob.exchange.tech.conn.data.repository.symbol.ISymbolRepository
import mob.exchange.tech.conn.data.repository.trading.config.IConfigRepository
import mob.exchange.tech.conn.data.repository.trading.ticker.ISymbolTickerRepository
import mob.exchange.tech.conn.domain.interactors.futuresInfo.IFuturesInfoInteractor
import mob.exchange.tech.conn.domain.interactors.margin.leverage.ILeverageInteractor
import mob.exchange.tech.conn.domain.interactors.trading.exchange.IExchangeInteractor
import mob.exchange.tech.conn.domain.models.common.single_event.OneTimeData
import mob.exchange.tech.conn.domain.models.margin.MarginPair
import mob.exchange.tech.conn.ui.fragments.margin.transfer.MarginAccountType
import mob.exchange.tech.conn.utils.ErrorWrapper

/**
 * The futures page of a perpetual: its price and change, index price, derivatives balance,
 * leverage and whether a position is open, listened to while the page is shown ([start], [stop]).
 */
class FuturesExchangeViewModel(
    private val interactor: IExchangeInteractor,
    private val futuresInfoInteractor: IFuturesInfoInteractor,
    private val leverageInteractor: ILeverageInteractor,
    private val configRepository: IConfigRepository,
    private val symbolRepository: ISymbolRepository,
    private val tickerRepository: ISymbolTickerRepository
) : ViewModel() {

    private var symbolId = ""
    private val disposables = CompositeDisposable()
    /**
     * Ensures the listener is registered, and the index subscription added, at most once per
     * start.
     */
    private var listening = false

    private val priceData = MutableLiveData<String>()
    private val priceChangingData = MutableLiveData<Double>()
    private val indexPrice = MutableLiveData<String>()
    private val derivativesBalance = MutableLiveData<Double>()
    private val leverage = MutableLiveData<String>()
    private val positionIsOpen = MutableLiveData<Boolean>()
    private val leverageSheet = MutableLiveData<OneTimeData<Pair<Int, ConfigResponse>>>()

    fun getPrice(): LiveData<String> = priceData
    fun getPriceChanging(): LiveData<Double> = priceChangingData
    fun getIndexPrice(): LiveData<String> = indexPrice
    fun getDerivativesBalance(): LiveData<Double> = derivativesBalance
    fun getLeverage(): LiveData<String> = leverage
    fun getPositionVisibility(): LiveData<Boolean> = positionIsOpen
    /** The account's leverage and the perpetual's margin rules, once asked for by [leverageClicked]. */
    fun getLeverageSheet(): LiveData<OneTimeData<Pair<Int, ConfigResponse>>> = leverageSheet

    fun setSymbolId(value: String) {
        symbolId = value
        interactor.setSymbol(value)
        // Leverage is read and changed on the derivatives account for this symbol.
        leverageInteractor.setType(MarginAccountType.Derivatives)
        leverageInteractor.setSymbolId(value)
        // The price known so far (as the interactor reckons it: the middle of ask and bid, else the
        // last), until the page listens.
        tickerRepository.getTicker(value)?.let { ticker -> (ticker.ask?.let { ask -> ticker.bid?.let { (ask + it) / 2 } } ?: ticker.last) }
            ?.let { priceData.value = FuturesExchangeFragment.formatPrice(it) }
    }

    fun getSymbol(): String =
        symbolRepository.getSymbol(symbolId)?.let { "${it.baseCurrencyName}/${it.quoteCurrencyName}" } ?: symbolId

    /**
     * Null when the symbol is unknown; the fragment passes it to the margin dialog as the
     * currency.
     */
    fun getQuoteCurrencyId(): String? = symbolRepository.getSymbol(symbolId)?.quoteCurrencyId

    fun getQuoteCurrencyName(): String = symbolRepository.getSymbol(symbolId)?.quoteCurrencyName.orEmpty()

    fun start() {
        if (listening) return
        listening = true
        interactor.setListener(listener)
        interactor.startListeningDerivatives()
        // Added to disposables, so stop's clear ends the index subscription.
        disposables.add(futuresInfoInteractor.subscribeToIndexPrice(symbolId)
            .subscribe({ indexPrice.value = it }, { ErrorWrapper.onError(it, "Index price") }))
    }

    fun stop() {
        if (!listening) return
        listening = false
        interactor.setListener(null)
        interactor.stopListening()
        // Uses clear rather than dispose, so a later start can add subscriptions again.
        disposables.clear()
    }

    fun changeLeverage(value: Int) = leverageInteractor.changeLeverage(value)

    fun leverageClicked() {
        // A missing or non-integer leverage string falls back to 1.
        val current = leverage.value?.toIntOrNull() ?: 1
        // The config request joins disposables, so stop drops a load that is still pending.
        disposables.add(configRepository.getConfig(symbolId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ leverageSheet.value = OneTimeData(current to it) }, { ErrorWrapper.onError(it, "Futures config") }))
    }

    override fun onCleared() {
        // stop detaches first; dispose then ends the container for good.
        stop()
        disposables.dispose()
    }

    private val listener = object : IExchangeInteractor.ExchangeListener {

        override fun onPriceChanged(currentPrice: Double, priceChanging: Double) {
            // Rounded half-up through the decimal string: 2.345 becomes 2.35, and -0.004 becomes
            // 0.0.
            priceChangingData.value = BigDecimal(priceChanging.toString()).setScale(2, RoundingMode.HALF_UP).toDouble()
            // Formatted the same way as the seed price from setSymbolId, so both look alike.
            priceData.value = FuturesExchangeFragment.formatPrice(currentPrice)
        }

        override fun onDerivativesBalanceUpdate(balance: Double) {
            derivativesBalance.value = balance
        }

        override fun onMarginPairUpdate(pair: MarginPair) {
            // Stored as the pair gives it; the fragment drops the decimals and leverageClicked
            // parses it.
            leverage.value = pair.leverage
        }

        override fun onPositionOpened(isOpen: Boolean) {
            positionIsOpen.value = isOpen
        }

        override fun onError(error: Throwable) {
            ErrorWrapper.onError(error, "Futures")
        }

        // Trading balance and ticks are not used on the futures page.
        override fun onTradingBalanceUpdate(balance: Double) = Unit
        override fun onTick(ticker: Ticker) = Unit
    }
}
