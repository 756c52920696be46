/*
 * Manages leverage for one margin symbol. The account type picks either the spot or the
 * derivatives repositories. The account stream for the symbol feeds the listener on the main
 * thread, and leverage changes pass the returned account to it the same way. Call setType and
 * setSymbolId before subscribe, because the stream is opened once with the symbol id held at that
 * moment and is not reopened when either value changes.
 */
package mob.exchange.tech.conn.domain.interactors.margin.leverage

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import mob.exchange.tech.conn.data.network.sockets.dto.response.margin.Account
import mob.exchange.tech.conn.data.repository.margin.ISetAccountRepository
import mob.exchange.tech.conn.data.repository.trading.margin_pair.IMarginAccountRepository
import mob.exchange.tech.conn.ui.fragments.margin.transfer.MarginAccountType
import mob.exchange.tech.conn.utils.ErrorWrapper
import mob.exchange.tech.conn.utils.Formatter

class LeverageInteractor(
  private val setMarginAccountRepository: ISetAccountRepository,
  private val setDerivativesAccountRepository: ISetAccountRepository,
  private val spotMarginAccountRepository: IMarginAccountRepository,
  private val derivativesMarginAccountRepository: IMarginAccountRepository,
) : ILeverageInteractor {

  private var listener: ILeverageInteractor.Listener? = null
  private var marginAccount: Account? = null
  private val compositeDisposable: CompositeDisposable = CompositeDisposable()

  /**
   * Starts blank, so leverage changes made before setSymbolId are dropped by the blank check.
   */
  private var symbolId: String = ""
  private var type: MarginAccountType = MarginAccountType.default()

  private val setAccountRepository: ISetAccountRepository
    get() = when (type) {
      is MarginAccountType.Spot -> setMarginAccountRepository
      is MarginAccountType.Derivatives -> setDerivativesAccountRepository
    }

  private val marginAccountRepository: IMarginAccountRepository
    get() = when (type) {
      is MarginAccountType.Spot -> spotMarginAccountRepository
      is MarginAccountType.Derivatives -> derivativesMarginAccountRepository
    }

  override fun setType(type: MarginAccountType) {
    this.type = type
    // Re-applies the stored id so that its form matches the new type; an already open stream keeps
    // its old repository and symbol.
    setSymbolId(symbolId)
  }

  override fun setSymbolId(symbolId: String) {
    this.symbolId = when (type) {
      is MarginAccountType.Spot -> Formatter.removePerp(symbolId)
      is MarginAccountType.Derivatives -> Formatter.addPerp(symbolId)
    }
  }

  override fun subscribe() {
    subscribeToMarginBalance()
  }

  override fun unsubscribe() {
    this.listener = null
    // clear, unlike dispose, leaves the container reusable, so subscribe can be called again
    // later.
    compositeDisposable.clear()
  }

  override fun setListener(listener: ILeverageInteractor.Listener?) {
    this.listener = listener
  }

  override fun changeLeverage(leverage: Int) {
    changeLeverage(symbolId, leverage)
  }

  override fun changeLeverage(symbolId: String, leverage: Int) {
    // A blank id sends nothing; this id is used as given, without the Formatter step that
    // setSymbolId applies.
    if (symbolId.isBlank()) return

    val disposable = setAccountRepository.updateAccount(symbolId, leverage = leverage.toString())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({
        // Keeps the first element of the returned value, which may be null, and a null is passed
        // on to the listener as well.
        marginAccount = it.value?.first
        listener?.onMarginAccountUpdate(marginAccount)
      },
        {
          // Errors go to ErrorWrapper, not to the listener.
          ErrorWrapper.onError(it)
        })
    compositeDisposable.add(disposable)
  }

  private fun subscribeToMarginBalance() {
    val disposable = marginAccountRepository.subscribeToMarginAccount(symbolId)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({
        marginAccount = it
        listener?.onMarginAccountUpdate(marginAccount)
      },
        {
          ErrorWrapper.onError(it)
        })
    compositeDisposable.add(disposable)
  }
}
