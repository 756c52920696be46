/*
 * Backs the converter screen: it streams the main-account balance of the currency set by
 * setCurrencies, forwards the state of the payment-information right, and sends conversions, each
 * to its own listener on the main thread. The view model sets the listeners and the currency, then
 * calls requestData; convert can follow at any time. Rx work goes into one CompositeDisposable and
 * the rights observer is attached forever, so onCleared must run to stop both.
 */
package mob.exchange.tech.conn.domain.interactors.currency.converter

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.data.repository.currency.convert.IConvertRepository
import mob.exchange.tech.conn.data.repository.currency.detail.ICurrencyBalanceRepository
import mob.exchange.tech.conn.data.shedulers.ApiRightsStateScheduler
import mob.exchange.tech.conn.domain.models.margin.Account

class ConverterInteractor(
    private val balanceRepository: ICurrencyBalanceRepository,
    private val convertRepository: IConvertRepository,
    apiRightsScheduler: ApiRightsStateScheduler
) : IConverterInteractor {

    private val disposables = CompositeDisposable()
    /**
     * Null when the scheduler has no entry for that right; then no rights callbacks are ever made.
     */
    private val apiRightPaymentInfo: LiveData<ApiRightsStateScheduler.State>? =
        apiRightsScheduler.accessKeys[ApiRightsStateScheduler.ApiRights.PAYMENT_INFORMATION]
    private var symbol = ""

    private var accountListener: IConverterInteractor.AccountBalancesListener? = null
    private var apiRightsListener: IConverterInteractor.ApiRightsListener? = null
    private var convertListener: IConverterInteractor.ConvertListener? = null

    private val apiRightObserver = Observer<ApiRightsStateScheduler.State> {
        apiRightsListener?.onApiRightUpdate(ApiRightsStateScheduler.ApiRights.PAYMENT_INFORMATION, it)
    }

    override fun setAccountListener(listener: IConverterInteractor.AccountBalancesListener) {
        accountListener = listener
    }

    override fun setApiRightsListener(listener: IConverterInteractor.ApiRightsListener) {
        apiRightsListener = listener
    }

    override fun setConvertListener(listener: IConverterInteractor.ConvertListener) {
        convertListener = listener
    }

    /**
     * The currency's transfer precision is its number of decimals: 6 gives 0.000001; unknown
     * currencies move in whole units.
     */
    override fun getPrecisionTransfer(currency: String): BigDecimal =
        BigDecimal.ONE.movePointLeft(RXCache.getCurrency(currency)?.precisionTransfer ?: 0)

    override fun setCurrencies(symbol: String) {
        this.symbol = symbol
    }

    /**
     * Copying symbol makes the callbacks report the currency the request was made for, even if
     * setCurrencies changes it later. Each call adds another balance subscription.
     */
    override fun requestData() {
        val symbol = symbol
        disposables.add(
            balanceRepository.getBalanceUpdateObservable(Account.MAIN, symbol)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { accountListener?.onBalanceUpdate(symbol, it) }
        )
        // observeForever is not tied to a lifecycle, and LiveData passes its current value at once
        // when it has one.
        apiRightPaymentInfo?.observeForever(apiRightObserver)
    }

    /**
     * Success reports the request's own currencies and amount back; failure goes to onError.
     */
    override fun convert(toCurrency: String, amount: String) {
        val symbol = symbol
        disposables.add(
            convertRepository.convert(symbol, toCurrency, amount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ convertListener?.onConvert(symbol, toCurrency, amount) }, { convertListener?.onError(it) })
        )
    }

    /**
     * Listeners are dropped first, so nothing is called back while clearing; clear() disposes the
     * subscriptions but leaves the container usable for later requests.
     */
    override fun onCleared() {
        accountListener = null
        apiRightsListener = null
        convertListener = null
        disposables.clear()
        apiRightPaymentInfo?.removeObserver(apiRightObserver)
    }
}
