/*
 * Loads detail data for one currency and pushes it to listeners the caller registers. The caller
 * sets the currency id and listeners, then calls requestData. That call starts balance and
 * transaction history streams when payment-information access is allowed, observes the withdraw
 * and payment-information access states, and synchronously reports currency info, exchange pairs
 * and margin flags. Stream results arrive on the Android main thread. onCleared drops the
 * listeners, disposes the streams and removes both observers, so it must be called to end the
 * work.
 */
package mob.exchange.tech.conn.domain.interactors.currency.detail

import androidx.lifecycle.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.data.repository.currency.detail.ICurrencyBalanceRepository
import mob.exchange.tech.conn.data.repository.currency.detail.ICurrencyDetailRepository
import mob.exchange.tech.conn.data.shedulers.ApiRightsStateScheduler
import mob.exchange.tech.conn.domain.models.margin.Account

/**
 * Interactor для просмотра детальной информации по конкретной валюте
 */
class CurrencyDetailInteractor(
    private val currencyRepository: ICurrencyDetailRepository,
    private val balanceRepository: ICurrencyBalanceRepository,
    apiRightsScheduler: ApiRightsStateScheduler
) : ICurrencyDetailInteractor {

    /**
     * Holds every balance and history subscription so onCleared can dispose them together; clear()
     * leaves it usable for a later requestData.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Must be set through setCurrencyId before requestData, since every repository call and stream
     * uses this id.
     */
    private var currencyId = ""

    /**
     * Access-state holders looked up once at construction; either may be null, and then that right
     * is neither checked nor observed.
     */
    private val apiRightWithdraw =
        apiRightsScheduler.accessKeys[ApiRightsStateScheduler.ApiRights.WITHDRAW]
    private val apiRightPaymentInfo =
        apiRightsScheduler.accessKeys[ApiRightsStateScheduler.ApiRights.PAYMENT_INFORMATION]

    private var currencyListener: ICurrencyDetailInteractor.CurrencyDetailListener? = null
    private var accountListener: ICurrencyDetailInteractor.AccountBalancesListener? = null
    private var apiRightsListener: ICurrencyDetailInteractor.ApiRightsListener? = null

    override fun setCurrencyId(currencyId: String) {
        this.currencyId = currencyId
    }

    override fun getCurrencyShortName(): String {
        return RXCache.currencies[currencyId]?.shortName ?: currencyId
    }

    override fun setAccountListener(listener: ICurrencyDetailInteractor.AccountBalancesListener) {
        accountListener = listener
    }

    override fun setCurrencyListener(listener: ICurrencyDetailInteractor.CurrencyDetailListener) {
        currencyListener = listener
    }

    override fun setApiRightsListener(listener: ICurrencyDetailInteractor.ApiRightsListener) {
        apiRightsListener = listener
    }

    override fun requestData() {
        // The payment-information state is read only once here: if it is not ALLOWED at this
        // moment, no streams start, and a later change only reaches apiRightsListener.
        if (apiRightPaymentInfo?.value == ApiRightsStateScheduler.State.ALLOWED) {
            subscribeToBalance(Account.MAIN)
            subscribeToBalance(Account.TRADING)
            subscribeToBalance(Account.DERIVATIVES)
            subscribeToBalance(Account.SPOT_RESERVED_MARGIN)
            subscribeToBalance(Account.FUTURES_RESERVED_MARGIN)
            subscribeToBalance(Account.ORDERS)

            subscribeToTransactionHistory()
        }

        // observeForever is not tied to a lifecycle, so these observers stay registered until
        // onCleared removes them.
        apiRightWithdraw?.observeForever(apiRightWithdrawObserver)
        apiRightPaymentInfo?.observeForever(apiRightPaymentInfoObserver)

        // These lookups run synchronously on the calling thread; the currency callback is skipped
        // when the repository returns null.
        currencyRepository.getCurrency(currencyId)?.let { currency ->
            currencyListener?.onCurrencyFetch(currency)
        }

        val exchangePairs = currencyRepository.getExchangePairs(currencyId)
        currencyListener?.onExchangePairsFetch(exchangePairs)

        val isMarginAvailable = currencyRepository.getMarginAvailability(currencyId)
        currencyListener?.onMarginEnabled(isMarginAvailable)

        val isMarginForQuoteAvailable = currencyRepository.getMarginQuoteAvailability(currencyId)
        currencyListener?.onMarginForQuoteEnabled(isMarginForQuoteAvailable)
    }

    override fun onCleared() {
        accountListener = null
        currencyListener = null
        apiRightsListener = null

        compositeDisposable.clear()

        apiRightWithdraw?.removeObserver(apiRightWithdrawObserver)
        apiRightPaymentInfo?.removeObserver(apiRightPaymentInfoObserver)
    }

    /**
     * Each account gets its own stream in the shared disposable; a stream error is passed to
     * accountListener.onError without the account.
     */
    private fun subscribeToBalance(account: Account) {
        compositeDisposable.add(
            balanceRepository.getBalanceUpdateObservable(account, currencyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ balance ->
                    accountListener?.onBalanceUpdate(account, balance)
                }, { error ->
                    accountListener?.onError(error)
                })
        )
    }

    private fun subscribeToTransactionHistory() {
        compositeDisposable.add(
            currencyRepository.getTransactionHistory(currencyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ history ->
                    currencyListener?.onTransactionHistoryUpdate(history)
                }, { error ->
                    currencyListener?.onError(error)
                })
        )
    }

    /**
     * Forwards each emitted state to apiRightsListener, tagged with its right; kept as fields so
     * the same instances can be removed in onCleared.
     */
    private val apiRightWithdrawObserver = Observer<ApiRightsStateScheduler.State> { state ->
        apiRightsListener?.onApiRightUpdate(ApiRightsStateScheduler.ApiRights.WITHDRAW, state)
    }

    private val apiRightPaymentInfoObserver = Observer<ApiRightsStateScheduler.State> { state ->
        apiRightsListener?.onApiRightUpdate(ApiRightsStateScheduler.ApiRights.PAYMENT_INFORMATION, state)
    }
}
