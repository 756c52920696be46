/*
 * The interactor is driven by setSymbol and setListener, with startListeningSpot or
 * startListeningDerivatives to begin updates and stopListening to end them. The results reach an
 * ExchangeListener.
 */
package mob.exchange.tech.conn.domain.interactors.trading.exchange

import io.reactivex.Single
import mob.exchange.tech.conn.data.network.rest.dto.ConfigsResponse
import mob.exchange.tech.conn.data.network.rest.dto.SymbolResponse
import mob.exchange.tech.conn.data.network.sockets.dto.response.trade.Ticker
import mob.exchange.tech.conn.domain.models.margin.MarginPair

/**
 * The header of a trading page: price, change, balances, margin pair and position of a symbol.
 */
interface IExchangeInteractor {

    fun setSymbol(symbolId: String)
    fun getSymbol(): SymbolResponse?
    fun getSymbol(symbolId: String): SymbolResponse?
    fun getQuoteDepositAvailability(): Boolean
    fun setListener(listener: ExchangeListener?)
    fun startListeningSpot()
    fun startListeningDerivatives()
    fun stopListening()
    /**
     * The futures config arrives once, as a Single, rather than through the listener.
     */
    fun getFuturesConfig(): Single<ConfigsResponse>
    fun symbolIsFavorite(): Boolean
    fun changeFavorite(isFavorite: Boolean)

    /**
     * Balances and prices reach the listener as Double.
     */
    interface ExchangeListener {
        fun onMarginPairUpdate(pair: MarginPair)
        fun onTradingBalanceUpdate(balance: Double)
        fun onPriceChanged(currentPrice: Double, priceChanging: Double)
        fun onDerivativesBalanceUpdate(balance: Double)
        fun onPositionOpened(isOpen: Boolean)
        fun onError(error: Throwable)
        fun onTick(ticker: Ticker)
    }
}
