/*
 * Holds the state of one currency's detail screen. The interactor does the fetching and pushes
 * results back through three listener interfaces, and this class registers itself for all three on
 * creation. Each callback writes into a private MutableLiveData, and the screen observes it
 * through a read-only getter. The screen sets currencyId, which is forwarded to the interactor,
 * and calls requestData; balances, currency info, history, exchange pairs, margin flags, API
 * rights and errors then arrive as callbacks. Callbacks write with setValue, so they must come in
 * on the main thread.
 */
package mob.exchange.tech.conn.ui.fragments.currency.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import mob.exchange.tech.conn.data.network.rest.dto.CurrencyResponse
import mob.exchange.tech.conn.data.shedulers.ApiRightsStateScheduler
import mob.exchange.tech.conn.domain.interactors.currency.detail.ICurrencyDetailInteractor
import mob.exchange.tech.conn.domain.models.CurrencyTransactionHistory
import mob.exchange.tech.conn.domain.models.ExchangePair
import mob.exchange.tech.conn.domain.models.common.single_event.Action
import mob.exchange.tech.conn.domain.models.margin.Account
import mob.exchange.tech.conn.utils.ErrorWrapper
import mob.exchange.tech.conn.utils.Formatter

class CurrencyDetailViewModel(
    private val interactor: ICurrencyDetailInteractor
) : ViewModel(),
    ICurrencyDetailInteractor.AccountBalancesListener,
    ICurrencyDetailInteractor.CurrencyDetailListener,
    ICurrencyDetailInteractor.ApiRightsListener {

    /**
     * Balances arrive as strings. There is one LiveData per Account kind that onBalanceUpdate
     * handles.
     */
    private val _mainBalance = MutableLiveData<String>()
    private val _tradingBalance = MutableLiveData<String>()
    private val _derivativesBalance = MutableLiveData<String>()
    private val _ordersBalance = MutableLiveData<String>()
    private val _spotReservedMargin = MutableLiveData<String>()
    private val _futuresReservedMargin = MutableLiveData<String>()
    private val isMarginEnabled = MutableLiveData<Boolean>()
    private val isMarginForQuoteEnabled = MutableLiveData<Boolean>()

    private val _transactionHistory = MutableLiveData<List<CurrencyTransactionHistory>>()
    private val _currency = MutableLiveData<CurrencyResponse>()
    private val _exchangePairs = MutableLiveData<List<ExchangePair>>()
    /**
     * Only the WITHDRAW and PAYMENT_INFORMATION rights are tracked; onApiRightUpdate ignores any
     * other right.
     */
    private val _apiRightWithdraw = MutableLiveData<ApiRightsStateScheduler.State>()
    private val _apiRightPaymentInfo = MutableLiveData<ApiRightsStateScheduler.State>()

    /**
     * Set by every onError to a fresh Action(true). Unlike the other streams, it is exposed as
     * mutable.
     */
    val showError = MutableLiveData<Action>()

    private var isMainBalanceEmpty: Boolean = false
    private var isTradingBalanceEmpty: Boolean = false
    /**
     * The setter forwards each assigned id to the interactor, which keeps its own copy for later
     * requests.
     */
    var currencyId = ""
        set(value) {
            field = value
            interactor.setCurrencyId(value)
        }

    /**
     * Runs before any caller can reach requestData, so the listeners are in place before the first
     * result arrives.
     */
    init {
        interactor.setAccountListener(this)
        interactor.setCurrencyListener(this)
        interactor.setApiRightsListener(this)
    }

    fun isMainBalanceEmpty() = (_mainBalance.value ?: "0").toDouble() == 0.0

    fun isTradingBalanceEmpty() = (_tradingBalance.value ?: "0").toDouble() == 0.0

    fun getCurrencyName(): String = interactor.getCurrencyShortName()

    fun requestData() {
        interactor.requestData()
    }

    fun getMainBalance(): LiveData<String> = _mainBalance

    fun getTradingBalance(): LiveData<String> = _tradingBalance

    fun getDerivativesBalance(): LiveData<String> = _derivativesBalance

    fun getOrdersBalance(): LiveData<String> = _ordersBalance

    fun getSpotReservedMargin(): LiveData<String> = _spotReservedMargin

    fun getFuturesReservedMargin(): LiveData<String> = _futuresReservedMargin

    fun marginIsEnabled(): LiveData<Boolean> = isMarginEnabled

    fun marginForQuoteIsEnabled(): LiveData<Boolean> = isMarginForQuoteEnabled

    fun getCurrency(): LiveData<CurrencyResponse> = _currency

    fun getApiRightWithdraw(): LiveData<ApiRightsStateScheduler.State> = _apiRightWithdraw

    fun getApiRightPaymentInformation(): LiveData<ApiRightsStateScheduler.State> = _apiRightPaymentInfo

    fun getTransactionHistory(): LiveData<List<CurrencyTransactionHistory>> = _transactionHistory

    fun getExchangePairs(): LiveData<List<ExchangePair>> = _exchangePairs

    /**
     * Stores each value after Formatter.removeEndZeros. The write is skipped when the incoming
     * string equals the one already held, so observers are not notified again. Account kinds
     * without a LiveData here fall into the empty else branch.
     */
    override fun onBalanceUpdate(account: Account, value: String) {
        when (account) {
            Account.MAIN -> {
                if (_mainBalance.value != value)
                    _mainBalance.value = Formatter.removeEndZeros(value)
            }
            Account.TRADING -> {
                if (_tradingBalance.value != value)
                    _tradingBalance.value = Formatter.removeEndZeros(value)
            }
            Account.DERIVATIVES -> {
                if (_derivativesBalance.value != value)
                    _derivativesBalance.value = Formatter.removeEndZeros(value)
            }
            Account.ORDERS -> {
                if (_ordersBalance.value != value)
                    _ordersBalance.value = Formatter.removeEndZeros(value)
            }
            Account.SPOT_RESERVED_MARGIN -> {
                if (_spotReservedMargin.value != value)
                    _spotReservedMargin.value = Formatter.removeEndZeros(value)
            }
            Account.FUTURES_RESERVED_MARGIN -> {
                if (_futuresReservedMargin.value != value)
                    _futuresReservedMargin.value = Formatter.removeEndZeros(value)
            }
            else -> {
            }
        }
    }

    override fun onCurrencyFetch(currency: CurrencyResponse) {
        _currency.value = currency
    }

    override fun onTransactionHistoryUpdate(history: List<CurrencyTransactionHistory>) {
        _transactionHistory.value = history
    }

    override fun onExchangePairsFetch(pairs: List<ExchangePair>) {
        _exchangePairs.value = pairs
    }

    override fun onMarginEnabled(marginEnabled: Boolean) {
        isMarginEnabled.value = marginEnabled
    }

    override fun onMarginForQuoteEnabled(marginForQuoteEnabled: Boolean) {
        isMarginForQuoteEnabled.value = marginForQuoteEnabled
    }

    /**
     * Hands the error to ErrorWrapper first, then signals the screen through showError.
     */
    override fun onError(error: Throwable) {
        ErrorWrapper.onError(error)
        showError.value = Action(true)
    }

    /**
     * Compares states by reference and writes only on a change, so a repeated state does not
     * notify observers again.
     */
    override fun onApiRightUpdate(apiRight: ApiRightsStateScheduler.ApiRights, state: ApiRightsStateScheduler.State) {
        if (apiRight == ApiRightsStateScheduler.ApiRights.WITHDRAW) {
            if (_apiRightWithdraw.value !== state) {
                _apiRightWithdraw.value = state
            }
        } else if (apiRight == ApiRightsStateScheduler.ApiRights.PAYMENT_INFORMATION) {
            if (_apiRightPaymentInfo.value !== state) {
                _apiRightPaymentInfo.value = state
            }
        }
    }

    /**
     * Lets the interactor release what it holds once this ViewModel is no longer used.
     */
    override fun onCleared() {
        super.onCleared()
        interactor.onCleared()
    }
}
