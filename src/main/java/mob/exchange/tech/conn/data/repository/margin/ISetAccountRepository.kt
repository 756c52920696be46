/*
 * Declares how a pair's margin account is set: one call that returns a Single of the updated
 * account and the balance its margin came from.
 */
package mob.exchange.tech.conn.data.repository.margin

import io.reactivex.Single
import mob.exchange.tech.conn.data.network.rest.dto.BalanceResponse
import mob.exchange.tech.conn.data.network.sockets.dto.response.margin.Account
import mob.exchange.tech.conn.domain.models.common.base_result.BaseSocketResult

interface ISetAccountRepository {

    /**
     * Sets the symbol's account to [leverage] and, when given, to the margin [marginBalance]; the
     * account and the balance the margin came from, or the exchange's error.
     */
    fun updateAccount(symbol: String, marginBalance: String? = null, leverage: String): Single<BaseSocketResult<Pair<Account, BalanceResponse>>>
}
