/*
 * Contract of a symbol's fee rates: fetched from the server, or read from the cache with no call.
 */
package mob.exchange.tech.conn.data.repository.trading.commission

import io.reactivex.Single
import mob.exchange.tech.conn.data.network.rest.dto.FeeResponse

interface ICommissionRepository {

    fun getTradingCommission(symbol: String): Single<FeeResponse>

    fun getCachedTradingCommission(symbol: String): FeeResponse?
}
