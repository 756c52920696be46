/*
 * Declares a stream of one currency's balance in one account, given as text.
 */
package mob.exchange.tech.conn.data.repository.currency.detail

import io.reactivex.Observable
import mob.exchange.tech.conn.domain.models.margin.Account

/**
 * A currency's balance in one account, now and after each change.
 */
interface ICurrencyBalanceRepository {

    fun getBalanceUpdateObservable(type: Account, currency: String): Observable<String>
}
