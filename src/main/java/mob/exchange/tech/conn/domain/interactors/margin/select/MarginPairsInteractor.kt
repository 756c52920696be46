/*
 * Builds lists of margin pairs for spot, for futures, or for both together, and reports each list
 * and any errors to the listener on the main thread. Each subscribe call replaces the listener and
 * clears the earlier streams first, so only the latest choice stays active. Pairs are built from
 * the symbol maps, so a symbol with no account still appears, with a zero balance.
 */
package mob.exchange.tech.conn.domain.interactors.margin.select

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.math.BigDecimal
import mob.exchange.tech.conn.data.network.rest.dto.SymbolResponse
import mob.exchange.tech.conn.data.network.sockets.dto.response.margin.Account
import mob.exchange.tech.conn.data.repository.currency.select_margin.IMarginSymbolsRepository
import mob.exchange.tech.conn.domain.models.margin.MarginPair

class MarginPairsInteractor(private val repository: IMarginSymbolsRepository) : IMarginPairsInteractor {
  var listener: IMarginPairsInteractor.Listener? = null
  private val compositeDisposable = CompositeDisposable()

  override fun subscribeToSpotMargin(listener: IMarginPairsInteractor.Listener) {
    this.listener = listener
    compositeDisposable.clear()
    subscribeToSpotMarginPairs()
  }

  override fun subscribeToFuturesMargin(listener: IMarginPairsInteractor.Listener) {
    this.listener = listener
    compositeDisposable.clear()
    subscribeToFuturesMarginPairs()
  }

  override fun subscribeToAllMargin(listener: IMarginPairsInteractor.Listener) {
    this.listener = listener
    compositeDisposable.clear()
    subscribeToAllMarginPairs()
  }

  override fun unsubscribe() {
    listener = null
    compositeDisposable.clear()
  }

  private fun subscribeToAllMarginPairs() {
    // combineLatest emits only after both streams have emitted once, and then on every later
    // emission of either one, pairing it with the other's latest result.
    val disposable = Observable.combineLatest(repository.subscribeToMarginAccounts(),
      repository.subscribeToFuturesAccounts()) { marginAccounts, futuresAccounts ->
      marginAccounts to futuresAccounts
    }.observeOn(AndroidSchedulers.mainThread()).subscribe({ socketResults ->
      val (marginResult, futuresResult) = socketResults

      val marginAccounts = marginResult.value
      val derivativesAccounts = futuresResult.value

      // If both results carry an error, only the margin result's error is reported.
      val error = marginResult.error ?: futuresResult.error

      // No list is sent until both sides have values; an error is still reported below even when a
      // list was sent.
      if (marginAccounts != null && derivativesAccounts != null) {
        val spotSymbols = repository.symbols
        // Futures pairs are placed before spot pairs. Each list is already sorted by descending
        // balance, and the stable sort below keeps that order within the positive and non-positive
        // groups. For example, futures 0 and spot 5 end up as spot 5, then futures 0.
        val futuresPairs = getMarginPairs(repository.futuresSymbols, derivativesAccounts)
        val spotPairs = getMarginPairs(spotSymbols, marginAccounts)
        // Pairs with a positive margin balance come first
        val merged = (futuresPairs + spotPairs).sortedWith(compareByDescending { it.marginBalance.toDouble() > 0.0 })
        listener?.onMarginPairsUpdate(merged)
      }

      error?.throwable?.let {
        listener?.onUpdateError(it)
      }
    }, {
      listener?.onUpdateError(it)
    })

    compositeDisposable.add(disposable)
  }

  private fun subscribeToSpotMarginPairs() {
    val disposable = repository.subscribeToMarginAccounts()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ socketResult ->
        socketResult.value?.let {
          // A null value sends nothing, but an error on the same result is still reported.
          listener?.onMarginPairsUpdate(getMarginPairs(repository.symbols, it))
        }
        socketResult.error?.throwable?.let {
          listener?.onUpdateError(it)
        }
      },
        {
          listener?.onUpdateError(it)
        })
    compositeDisposable.add(disposable)
  }

  private fun subscribeToFuturesMarginPairs() {
    val disposable = repository.subscribeToFuturesAccounts()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ socketResult ->
        socketResult.value?.let {
          listener?.onMarginPairsUpdate(getMarginPairs(repository.futuresSymbols, it))
        }
        socketResult.error?.throwable?.let {
          listener?.onUpdateError(it)
        }
      },
        {
          listener?.onUpdateError(it)
        })
    compositeDisposable.add(disposable)
  }

  /**
   * Yields one pair per symbol, whether or not an account exists for it, sorted by balance from
   * high to low.
   */
  private fun getMarginPairs(symbols: Map<String, SymbolResponse>, accounts: Map<String, Account>): List<MarginPair> {
    return symbols.map { (id, symbol) ->
      val marginBalance = accounts[id]?.marginBalance ?: "0.0"
      // Normalizes the balance text, so "12.500" becomes "12.5"; BigDecimal throws on text it
      // cannot parse.
      val formattedMarginBalance = BigDecimal(marginBalance).stripTrailingZeros().toPlainString()
      // Keeps the whole-number part of the leverage, so "10.00" becomes "10"; a symbol with no
      // account gets an empty string.
      val leverage = (accounts[id]?.leverage ?: "").substringBefore(".")
      MarginPair(
        symbolId = id,
        baseCurrency = symbol.baseCurrencyName,
        quoteCurrency = symbol.quoteCurrencyName,
        marginBalance = formattedMarginBalance,
        leverage = leverage
      )
    }.sortedByDescending { it.marginBalance.toDouble() }
  }
}
