/*
 * Drives a margin trading screen for one symbol. setSymbolId selects the symbol in the interactor
 * and decides, from cached symbol data, whether margin trading is enabled. start subscribes only
 * when it is, and the listener callbacks then write price, pair, balance, position and error
 * updates into LiveData. stop detaches the listener and stops listening. All writes use value
 * (setValue), so these methods and callbacks are expected on the main thread.
 */
package mob.exchange.tech.conn.ui.fragments.trades.margin

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import java.math.BigDecimal
import java.math.RoundingMode

import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.data.network.sockets.dto.response.trade.Ticker
import mob.exchange.tech.conn.data.storage.hawk.Settings
import mob.exchange.tech.conn.domain.interactors.trading.exchange.IExchangeInteractor
import mob.exchange.tech.conn.domain.models.common.single_event.Action
import mob.exchange.tech.conn.domain.models.margin.MarginPair
import mob.exchange.tech.conn.domain.models.order.OrderTypeSettings
import mob.exchange.tech.conn.ui.fragments.trades.futures.FuturesExchangeFragment
import mob.exchange.tech.conn.utils.ErrorWrapper

class MarginExchangeViewModel (private val interactor: IExchangeInteractor) : ViewModel() {

    private var symbolId = ""
    fun getSymbolId() = symbolId
    fun setSymbolId(value: String) {
        symbolId = value
        interactor.setSymbol(value)
        // This is false when the symbol is missing from the cache or has no marginTrading flag.
        // start reads it, so this must run first.
        tradingAvailable.value = RXCache.symbols[symbolId]?.marginTrading == true
    }

    private var marginPair = MutableLiveData<MarginPair>()
    private var priceData = MutableLiveData<String>()
    private var priceChangingData = MutableLiveData<Double>()
    private var positionIsOpen = MutableLiveData<Boolean>()
    private var tradingAvailable = MutableLiveData<Boolean>()
    private var orderType = MutableLiveData(OrderTypeSettings())
    private var favorite = MutableLiveData<Boolean>()
    private var derivativesBalance = MutableLiveData<Double>()
    private var tradingBalance = MutableLiveData<Double>()
    private var errorData = MutableLiveData<Action>()

    fun getUserIsLogged() = Settings.isLoggedIn()
    fun getMarginPair():LiveData<MarginPair> = marginPair
    fun getPrice(): LiveData<String> = priceData
    fun getTradingAvailable(): LiveData<Boolean> = tradingAvailable
    fun getPriceChanging(): LiveData<Double> = priceChangingData
    fun getFavorite(): LiveData<Boolean> = favorite
    fun getError(): LiveData<Action> = errorData
    fun getPositionVisibility(): LiveData<Boolean> = positionIsOpen
    fun getOrderType(): LiveData<OrderTypeSettings> = orderType
    fun getTradingBalance(): LiveData<Double> = tradingBalance
    fun favoriteIsClicked() {
        // A null favorite counts as false, so the first click marks the symbol as a favorite.
        val isFavorite = !(favorite.value ?: false)
        interactor.changeFavorite(isFavorite)
        favorite.value = isFavorite
    }

    fun start() {
        // If start is called before setSymbolId, or for a symbol without margin trading, nothing
        // is subscribed.
        if (tradingAvailable.value == true) {
            subscribe()
            interactor.startListeningSpot()
            favorite.value = interactor.symbolIsFavorite()
        }
    }
    fun stop() {
        // Clearing the listener stops this model from receiving further callbacks from the
        // interactor.
        interactor.setListener(null)
        interactor.stopListening()
    }

    fun setOrderType(orderType: OrderTypeSettings) {
        this.orderType.value = orderType
    }

    fun getSymbol():String {
        // Returns an empty string when the interactor has no symbol.
        return interactor.getSymbol()?.let {
            "${it.baseCurrencyName}/${it.quoteCurrencyName}"
        }.orEmpty()
    }

    fun getQuoteDepositAvailability(): Boolean {
        return interactor.getQuoteDepositAvailability();
    }

    fun getQuoteCurrencyId(): String {
        // Falls back to "USDT" when no symbol is set.
        return interactor.getSymbol()?.quoteCurrencyId ?: "USDT";
    }

    private fun subscribe() {
        interactor.setListener(object : IExchangeInteractor.ExchangeListener {

            override fun onMarginPairUpdate(pair: MarginPair) {
                // The value is set only when the pair differs by equals, so an unchanged pair does
                // not notify observers again.
                if (marginPair.value != pair) {
                    marginPair.value = pair
                }
            }

            override fun onTradingBalanceUpdate(balance: Double) {
                tradingBalance.value = balance
            }

            override fun onPriceChanged(currentPrice: Double, priceChanging: Double) {
                // Going through toString keeps the decimal digits that were printed. 1.005 becomes
                // BigDecimal("1.005") and rounds HALF_UP to 1.01, whereas BigDecimal(1.005) is
                // 1.00499… and would round to 1.00.
                priceChangingData.value = BigDecimal(priceChanging.toString())
                    .setScale(2, RoundingMode.HALF_UP).toDouble()
                priceData.value = FuturesExchangeFragment.formatPrice(currentPrice)
            }

            override fun onDerivativesBalanceUpdate(balance: Double) {
                derivativesBalance.value = balance
            }

            override fun onPositionOpened(isOpen: Boolean) {
                positionIsOpen.value = isOpen
            }

            override fun onError(error: Throwable) {
                ErrorWrapper.onError(error)
                // ErrorWrapper handles the error itself; observers only receive an Action flag.
                errorData.value = Action(true)
            }

            // Tickers are ignored here; price changes arrive through onPriceChanged.
            override fun onTick(ticker: Ticker) {}
        })
    }
}
