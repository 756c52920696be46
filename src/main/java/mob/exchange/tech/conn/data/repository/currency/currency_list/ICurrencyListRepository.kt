package mob.exchange.tech.conn.data.repository.currency.currency_list

import mob.exchange.tech.conn.data.network.rest.dto.CurrencyResponse

interface ICurrencyListRepository {
    fun getCurrency(id: String): CurrencyResponse?
}
