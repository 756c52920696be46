/*
 * Connects a trading screen's listener to live data for one selected symbol: ticker prices, margin
 * account, quote-currency balance and open positions. Call setSymbol before startListeningSpot or
 * startListeningDerivatives, because the streams are keyed by the symbolId current at that moment.
 * Each start method runs the shared ticker and accounts subscription, then adds its market's
 * streams to one CompositeDisposable. stopListening clears that bag so listening can be started
 * again. Listener callbacks from these streams are observed on the Android main thread.
 */
package mob.exchange.tech.conn.domain.interactors.trading.exchange

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.UUID

import mob.exchange.tech.conn.data.network.rest.dto.BalanceResponse
import mob.exchange.tech.conn.data.network.rest.dto.ConfigsResponse
import mob.exchange.tech.conn.data.network.rest.dto.SymbolResponse
import mob.exchange.tech.conn.data.network.sockets.datasource.trading.TradingSubscriptionManager
import mob.exchange.tech.conn.data.network.sockets.dto.response.margin.Account
import mob.exchange.tech.conn.data.network.sockets.dto.response.trade.Ticker
import mob.exchange.tech.conn.data.repository.currency.currency_list.ICurrencyListRepository
import mob.exchange.tech.conn.data.repository.reports.position.IPositionsRepository
import mob.exchange.tech.conn.data.repository.symbol.ISymbolRepository
import mob.exchange.tech.conn.data.repository.trading.balance.IBalanceRepository
import mob.exchange.tech.conn.data.repository.trading.margin_pair.IMarginAccountRepository
import mob.exchange.tech.conn.data.repository.trading.ticker.ISymbolTickerRepository
import mob.exchange.tech.conn.data.storage.hawk.Settings
import mob.exchange.tech.conn.domain.models.margin.MarginPair
import mob.exchange.tech.conn.ui.App
import mob.exchange.tech.conn.ui.fragments.reports.filter.FilterData

/**
 * Two margin-account and two balance repositories are injected; the spot or derivatives pair is
 * used depending on which start method runs.
 */
class ExchangeInteractor(
        private val tickerRepository: ISymbolTickerRepository,
        private val positionRepository: IPositionsRepository,
        private val spotMarginAccountRepository: IMarginAccountRepository,
        private val derivativesMarginAccountRepository: IMarginAccountRepository,
        private val symbolRepository: ISymbolRepository,
        private val spotBalanceRepository: IBalanceRepository<BalanceResponse>,
        private val derivativesBalanceRepository: IBalanceRepository<BalanceResponse>,
        private val currencyRepository: ICurrencyListRepository
) : IExchangeInteractor {

    /**
     * While this is null, every update is dropped, because each callback uses a safe call.
     */
    private var listener: IExchangeInteractor.ExchangeListener? = null
    /**
     * Read when subscriptions are created and again inside the margin and position callbacks each
     * time an item arrives.
     */
    private var symbolId: String = ""
    private var disposableBag = CompositeDisposable()

    override fun setSymbol(symbolId: String) {
        this.symbolId = symbolId
    }

    override fun getSymbol(): SymbolResponse? { return symbolRepository.getSymbol(symbolId) }
    override fun getSymbol(symbolId: String): SymbolResponse? { return symbolRepository.getSymbol(symbolId) }
    /**
     * Yields false when there is no symbol, no quote currency, no currency record, or payinEnabled
     * is null.
     */
    override fun getQuoteDepositAvailability() = getSymbol()?.quoteCurrencyId?.let { currencyRepository.getCurrency(it)?.payinEnabled } ?: false

    override fun setListener(listener: IExchangeInteractor.ExchangeListener?) { this.listener = listener }

    private fun startListeningCommon() {
        // 24-character random id for the accounts subscription
        TradingSubscriptionManager.subscribeToAccounts(UUID.randomUUID().toString().substring(0, 24))
        // The ticker stream is subscribed on the io scheduler, and its errors go to
        // listener.onError.
        disposableBag.add(
            tickerRepository.subscribeToTicker(symbolId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ handleTicker(it) }, { listener?.onError(it) })
        )
    }

    override fun startListeningDerivatives() {
        startListeningCommon()

        // An account update is skipped when the symbol repository has no entry for the current
        // symbolId.
        disposableBag.add(derivativesMarginAccountRepository.subscribeToMarginAccount(symbolId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                symbolRepository.getSymbol(symbolId)?.let { symbol ->
                    listener?.onMarginPairUpdate(this.getMarginPair(it, symbolId, symbol))
                }
            }
        )

        // The balance stream is only set up when the symbol and its quote currency are both known.
        getSymbol()?.quoteCurrencyId?.let { quoteCurrencyId ->
            disposableBag.add(
                derivativesBalanceRepository.getBalanceObservable(quoteCurrencyId)
                    .startWith(derivativesBalanceRepository.getBalance(quoteCurrencyId) ?: BalanceResponse(quoteCurrencyId))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        listener?.onDerivativesBalanceUpdate(it.available?.toDoubleOrNull() ?: 0.0)
                    }
            )
        }

        disposableBag.add(positionRepository.subscribeToPositions(FilterData.Trades.FUTURES)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // True only when the positions map has an entry for this symbol whose position is
                // non-null.
                listener?.onPositionOpened(it.value?.get(symbolId)?.position != null)
            })
    }

    override fun startListeningSpot() {
        startListeningCommon()

        // Uses the same pattern as the derivatives branch, but with the spot repositories and
        // MARGIN positions.
        disposableBag.add(spotMarginAccountRepository.subscribeToMarginAccount(symbolId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                symbolRepository.getSymbol(symbolId)?.let { symbol ->
                    listener?.onMarginPairUpdate(this.getMarginPair(it, symbolId, symbol))
                }
            }
        )

        getSymbol()?.quoteCurrencyId?.let { quoteCurrencyId ->
            disposableBag.add(
                spotBalanceRepository.getBalanceObservable(quoteCurrencyId)
                    .startWith(spotBalanceRepository.getBalance(quoteCurrencyId) ?: BalanceResponse(quoteCurrencyId))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // Spot balances go to onTradingBalanceUpdate, not
                        // onDerivativesBalanceUpdate.
                        listener?.onTradingBalanceUpdate(it.available?.toDoubleOrNull() ?: 0.0)
                    }
            )
        }

        disposableBag.add(positionRepository.subscribeToPositions(FilterData.Trades.MARGIN)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                listener?.onPositionOpened(it.value?.get(symbolId)?.position != null)
            })
    }

    override fun stopListening() {
        // clear disposes every subscription but leaves the bag usable, so a later start call can
        // add new ones.
        disposableBag.clear()
    }

    override fun getFuturesConfig(): Single<ConfigsResponse> {
        // No subscribeOn is applied here; the result is only moved to the main thread for the
        // subscriber.
        return App.api.getFuturesConfig()
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun symbolIsFavorite() = Settings.isFavorite(symbolId)
    override fun changeFavorite(isFavorite: Boolean) {
        // Both favorites operations are keyed by the current symbolId.
        if (isFavorite) Settings.addToFavorites(symbolId)
        else Settings.removeFromFavorites(symbolId)
    }

    private fun handleTicker(ticker: Ticker) {
        // Mid price when both ask and bid are known, otherwise the last price
        val updatedMarketPriceCalculated = ticker.ask?.let { ask ->
            ticker.bid?.let { bid ->
                (ask + bid) / 2
            }
        } ?: ticker.last ?: 0.0
        // The baseline is the ticker's open price, 0.0 when absent.
        val openPrice = ticker.open ?: 0.0

        // Percent change from open to the current price, e.g. open 100 and mid 105 give 5.0. With
        // an open of 0.0 the division gives NaN or Infinity, which is reported as 0.0.
        val changePercent = (updatedMarketPriceCalculated - openPrice) / openPrice * 100
        // onPriceChanged always fires before onTick for the same ticker.
        listener?.onPriceChanged(updatedMarketPriceCalculated, if (changePercent.isFinite()) changePercent else 0.0)
        listener?.onTick(ticker)
    }

    /**
     * The marginBalance string is parsed by BigDecimal, cut toward zero to 6 decimals, and
     * stripped of trailing zeros. For example, "12.3456789" gives "12.345678" and "100.000" gives
     * "100". A malformed string throws NumberFormatException. For leverage, "10.00" becomes "10".
     */
    private fun getMarginPair(account: Account, symbolId: String, symbol: SymbolResponse): MarginPair {
        return MarginPair(symbolId,
            symbol.baseCurrencyName,
            symbol.quoteCurrencyName,
            BigDecimal(account.marginBalance).setScale(6, RoundingMode.DOWN).stripTrailingZeros().toPlainString(),
            account.leverage.substringBefore("."))
    }

}
