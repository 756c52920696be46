/*
 * Builds the deposit currency list: pay-in-enabled priority currencies come first in array order,
 * then pay-in-enabled currencies the user holds balances in, then all currencies from the
 * repository.
 */
package mob.exchange.tech.conn.domain.interactors.currency.currency_list

import mob.exchange.tech.conn.data.network.rest.dto.CurrencyResponse
import mob.exchange.tech.conn.data.repository.currency.currency_list.ICurrencyListRepository

class SelectDepositCurrencyInteractor(
    private val repository: ICurrencyListRepository
) : ICurrencyListInteractor {

    private val priorityCurrencies = arrayOf("BTC", "ETH", "USD", "DAI", "TUSD", "EURS", "EOS")

    override fun getCurrencies(): List<CurrencyResponse> {
        // An insertion-ordered set keeps that ranking, and later adds of an entry equal to one
        // already present are dropped.
        val currencies = mutableSetOf<CurrencyResponse>()

        priorityCurrencies.forEach { id ->
            val currency = repository.getCurrency(id)
            if (currency != null && currency.payinEnabled) currencies.add(currency)
        }

        repository.getBalances().forEach { balance ->
            val currency = repository.getCurrency(balance.currencyId)
            if (currency != null && currency.payinEnabled) currencies.add(currency)
        }

        currencies.addAll(repository.getAllCurrencies())
        return currencies.toList()
    }
}
