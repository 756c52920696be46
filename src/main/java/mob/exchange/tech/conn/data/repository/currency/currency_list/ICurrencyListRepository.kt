/*
 * Declares lookups of one listed currency by id and of all listed currencies, plus the main
 * account's balances.
 */
package mob.exchange.tech.conn.data.repository.currency.currency_list

import mob.exchange.tech.conn.data.network.rest.dto.BalanceResponse
import mob.exchange.tech.conn.data.network.rest.dto.CurrencyResponse

/**
 * The currencies the exchange lists, and the main account's balances.
 */
interface ICurrencyListRepository {

    /**
     * Null when no currency has that id.
     */
    fun getCurrency(id: String): CurrencyResponse?

    fun getBalances(): List<BalanceResponse>

    fun getAllCurrencies(): Collection<CurrencyResponse>
}
