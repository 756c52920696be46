/*
 * The view model holds the converter screen's state for one source currency. setData stores that
 * symbol and the target list, points the interactor at the symbol, requests data and selects the
 * first target. The interactor callbacks registered in init feed balance, API-rights, conversion
 * and error results into LiveData that the screen observes. handleSelectedCurrency and
 * convertCurrencies do nothing until setData has set the symbol. convertCurrencies checks the
 * typed amount against the last reported balance before asking the interactor to convert.
 */
package mob.exchange.tech.conn.ui.fragments.converter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import java.math.BigDecimal

import mob.exchange.tech.conn.data.shedulers.ApiRightsStateScheduler
import mob.exchange.tech.conn.domain.interactors.currency.converter.IConverterInteractor
import mob.exchange.tech.conn.domain.models.common.single_event.Action
import mob.exchange.tech.conn.domain.models.common.single_event.OneTimeData
import mob.exchange.tech.conn.utils.ErrorWrapper
import mob.exchange.tech.conn.utils.Formatter

class ConverterViewModel(
    private val interactor: IConverterInteractor
) : ViewModel(),
    IConverterInteractor.AccountBalancesListener,
    IConverterInteractor.ApiRightsListener,
    IConverterInteractor.ConvertListener {

    /**
     * digitsAfterZero is the smaller decimal precision of the source and target currencies.
     */
    class State(val selectedCurrency: String, val digitsAfterZero: Int)

    private val _selectedAmount = MutableLiveData<String>()
    private val _availableAmount = MutableLiveData<String>()
    private val _state = MutableLiveData<State>()
    private val _showError = MutableLiveData<Action>()
    private val _showValidationError = MutableLiveData<Any>()
    private val _showSuccess = MutableLiveData<OneTimeData<String>>()
    private val _apiRightPaymentInfo = MutableLiveData<ApiRightsStateScheduler.State>()

    private var symbol: String? = null
    private var conversionSymbols: List<String> = emptyList()

    init {
        interactor.setAccountListener(this)
        interactor.setApiRightsListener(this)
        interactor.setConvertListener(this)
    }

    fun handleSelectedCurrency(currency: String) {
        val currencySymbol = symbol ?: return

        // A precision becomes a digit count by stripping trailing zeros and measuring the part
        // after the dot. For example, 0.0100 becomes "0.01" and gives 2, while 1 has no dot and
        // gives 0. toPlainString keeps small values such as 1E-8 out of exponent form, so the
        // split still finds the dot.
        val sourceDigitsAfterZero = interactor
            .getPrecisionTransfer(currencySymbol)
            .let { BigDecimal(it.toString()).stripTrailingZeros().toPlainString() }
            .split(".")
            .getOrNull(1)
            ?.length ?: 0

        val targetDigitsAfterZero = interactor
            .getPrecisionTransfer(currency)
            .let { BigDecimal(it.toString()).stripTrailingZeros().toPlainString() }
            .split(".")
            .getOrNull(1)
            ?.length ?: 0

        // Taking the minimum keeps the amount valid in both currencies: a source of 8 digits and a
        // target of 2 gives 2.
        _state.value = State(currency, minOf(sourceDigitsAfterZero, targetDigitsAfterZero))
    }

    fun setDefaultAmount() {
        // Falls back to an empty amount when no balance has been received yet.
        _selectedAmount.value = _availableAmount.value ?: ""
    }

    val selectedAmount: LiveData<String>
        get() = _selectedAmount

    val availableAmount: LiveData<String>
        get() = _availableAmount

    val showError: MutableLiveData<Action>
        get() = _showError

    val showSuccess: MutableLiveData<OneTimeData<String>>
        get() = _showSuccess

    val showValidationError: MutableLiveData<Any>
        get() = _showValidationError

    val state: LiveData<State>
        get() = _state

    val apiRightPaymentInformation: LiveData<ApiRightsStateScheduler.State>
        get() = _apiRightPaymentInfo

    fun setData(symbol: String, conversionSymbols: List<String>) {
        this.symbol = symbol
        this.conversionSymbols = conversionSymbols

        interactor.setCurrencies(symbol)

        interactor.requestData()

        conversionSymbols.firstOrNull()?.let { selectedCurrency ->
            handleSelectedCurrency(selectedCurrency)
        }
    }

    fun convertCurrencies(amount: String) {
        val swappableCurrency = symbol ?: return
        val selectedCurrency = _state.value?.selectedCurrency ?: return
        // A missing or unparseable balance counts as 0.0, so every amount fails validation until a
        // balance arrives.
        val availableAmount = _availableAmount.value?.toDoubleOrNull() ?: 0.0

        // An unparseable amount is ignored without reporting a validation error
        val amountValue = amount.toDoubleOrNull() ?: return

        // Zero, negative and over-balance amounts fail. An amount exactly equal to the balance
        // passes.
        val isValidTransfer = amountValue > 0 && amountValue <= availableAmount

        if (isValidTransfer) {
            // The typed string is passed on, not the parsed double.
            interactor.convert(selectedCurrency, amount)
        } else {
            // A new Any instance is set each time, so every failed attempt reaches observers as a
            // fresh value. clearTransferError resets it to null.
            _showValidationError.value = Any()
        }
    }

    fun clearTransferError() {
        _showValidationError.value = null
    }

    /**
     * Balances for symbols other than the current source are ignored.
     */
    override fun onBalanceUpdate(symbol: String, value: String) {
        if (this.symbol == symbol) {
            if (_availableAmount.value != value) {
                _availableAmount.value = Formatter.removeEndZeros(value)
            }

            // Only the first balance seeds the selected amount, so later updates leave the user's
            // entry alone. This seed keeps the raw value, trailing zeros included.
            if (_selectedAmount.value == null) {
                _selectedAmount.value = value
            }
        }
    }

    override fun onApiRightUpdate(
        apiRight: ApiRightsStateScheduler.ApiRights,
        state: ApiRightsStateScheduler.State
    ) {
        // Only the payment-information right is tracked. The identity check skips posting the same
        // state object again.
        if (apiRight == ApiRightsStateScheduler.ApiRights.PAYMENT_INFORMATION &&
            _apiRightPaymentInfo.value !== state) {
            _apiRightPaymentInfo.value = state
        }
    }

    override fun onConvert(fromSymbol: String, toSymbol: String, value: String) {
        // Only the target symbol reaches the screen, wrapped so that it is consumed once.
        _showSuccess.value = OneTimeData(toSymbol)
    }

    override fun onError(error: Throwable) {
        ErrorWrapper.onError(error)
        // The error is handed to ErrorWrapper before the screen receives a one-time Action.
        _showError.value = Action(true)
    }

    override fun onCleared() {
        super.onCleared()

        // Lets the interactor release its work once the screen's view model is discarded.
        interactor.onCleared()
    }
}
