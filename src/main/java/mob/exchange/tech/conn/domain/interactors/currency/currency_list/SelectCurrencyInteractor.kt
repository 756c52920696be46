/*
 * Serves the currency list straight from the repository on every call, with no filtering or
 * caching of its own.
 */
package mob.exchange.tech.conn.domain.interactors.currency.currency_list

import mob.exchange.tech.conn.data.network.rest.dto.CurrencyResponse
import mob.exchange.tech.conn.data.repository.currency.currency_list.ICurrencyListRepository

/**
 * Every currency the exchange lists.
 */
class SelectCurrencyInteractor(
    private val repository: ICurrencyListRepository
) : ICurrencyListInteractor {

    /**
     * toList hands the caller its own List, whatever collection the repository returns.
     */
    override fun getCurrencies(): List<CurrencyResponse> = repository.getAllCurrencies().toList()
}
