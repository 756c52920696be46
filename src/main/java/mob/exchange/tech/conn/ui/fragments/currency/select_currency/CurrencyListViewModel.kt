/*
 * Holds the currency list for CurrencyListFragment: loadCurrencies asks the interactor
 * synchronously and publishes the answer through the read-only currencies LiveData.
 */
package mob.exchange.tech.conn.ui.fragments.currency.select_currency

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import mob.exchange.tech.conn.data.network.rest.dto.CurrencyResponse
import mob.exchange.tech.conn.domain.interactors.currency.currency_list.ICurrencyListInteractor

class CurrencyListViewModel(
    private val interactor: ICurrencyListInteractor
) : ViewModel() {

    private val _currencies = MutableLiveData<List<CurrencyResponse>>()

    val currencies: LiveData<List<CurrencyResponse>> = _currencies

    fun loadCurrencies() {
        // setValue may only be called on the main thread, so loadCurrencies must be called there,
        // and the interactor call runs on that thread too.
        _currencies.value = interactor.getCurrencies()
    }
}
