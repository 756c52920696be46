/*
 * Contract of the futures info: one map from symbol to FuturesInfoResponse per call.
 */
package mob.exchange.tech.conn.data.repository.trading.futuresInfo

import io.reactivex.Single
import mob.exchange.tech.conn.data.network.rest.dto.FuturesInfoResponse

interface IFuturesInfoRepository {

    /** Each perpetual's index price, by symbol. */
    fun getFuturesInfo(): Single<Map<String, FuturesInfoResponse>>
}
