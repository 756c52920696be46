/*
 * Contract of the futures configs: a cached lookup, one symbol's config from the server, and the
 * configs of several symbols at once.
 */
package mob.exchange.tech.conn.data.repository.trading.config

import io.reactivex.Observable
import io.reactivex.Single
import mob.exchange.tech.conn.data.network.rest.dto.ConfigResponse

interface IConfigRepository {

    fun getCachedConfig(symbol: String): ConfigResponse?

    fun getConfig(symbol: String): Single<ConfigResponse>

    /** The configs of those [symbols] that have one. */
    fun getConfigs(symbols: Set<String>): Observable<Map<String, ConfigResponse>>
}
