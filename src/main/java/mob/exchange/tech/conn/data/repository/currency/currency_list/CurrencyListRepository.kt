/*
 * Answers each currency and balance query straight from RXCache, without changing what it returns.
 */
package mob.exchange.tech.conn.data.repository.currency.currency_list

import mob.exchange.tech.conn.data.cache.RXCache

class CurrencyListRepository : ICurrencyListRepository {

    override fun getCurrency(id: String) = RXCache.getCurrency(id)

    override fun getBalances() = RXCache.getBalances()

    override fun getAllCurrencies() = RXCache.getAllCurrencies()
}
