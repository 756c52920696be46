/*
 * Contract over one account's balances: a synchronous lookup that may be null, and a stream of
 * updates.
 */
package mob.exchange.tech.conn.data.repository.trading.balance

import io.reactivex.Observable

/**
 * The balances of one account, by currency (by symbol for margin accounts).
 */
interface IBalanceRepository<T> {

    fun getBalance(currency: String): T?

    /** The balance on each change of the account. */
    fun getBalanceObservable(currency: String): Observable<T>
}
