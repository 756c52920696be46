package mob.exchange.tech.conn.data.repository.trading.balance

import io.reactivex.Observable

/**
 * The balances of one account, by currency.
 */
interface IBalanceRepository<T> {

    fun getBalance(currency: String): T?

    /**
     * The currency's balance on each change of the account.
     */
    fun getBalanceObservable(currency: String): Observable<T>
}
