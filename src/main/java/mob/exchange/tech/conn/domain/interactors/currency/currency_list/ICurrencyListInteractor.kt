/*
 * Gives the selectable currencies in one synchronous call, with no listener or stream.
 */
package mob.exchange.tech.conn.domain.interactors.currency.currency_list

import mob.exchange.tech.conn.data.network.rest.dto.CurrencyResponse

/**
 * The currencies to choose from, in the order to show.
 */
interface ICurrencyListInteractor {

    fun getCurrencies(): List<CurrencyResponse>
}
