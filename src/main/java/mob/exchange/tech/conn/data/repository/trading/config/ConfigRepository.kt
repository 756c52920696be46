/*
 * Fetches all futures configs in one REST call on the io scheduler and merges them into a map that
 * every method shares. Both fetching methods answer from that map after the merge. The cached
 * lookup finds a symbol only once a fetch has stored it.
 */
package mob.exchange.tech.conn.data.repository.trading.config

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ConcurrentHashMap
import mob.exchange.tech.conn.data.network.rest.datasource.API
import mob.exchange.tech.conn.data.network.rest.dto.ConfigResponse

/**
 * The futures configs from the REST API, cached after the first answer.
 */
class ConfigRepository(private val api: API) : IConfigRepository {

    /**
     * A concurrent map, because fetches complete on io threads while callers read. Entries are
     * only added or replaced through putAll, never removed, so a symbol the server stops listing
     * keeps its old config.
     */
    private val configs = ConcurrentHashMap<String, ConfigResponse>()

    override fun getCachedConfig(symbol: String): ConfigResponse? = configs[symbol]

    /**
     * Fails with NoSuchElementException for a symbol that has no config.
     */
    override fun getConfig(symbol: String): Single<ConfigResponse> =
        api.getFuturesConfig()
            .subscribeOn(Schedulers.io())
            .map { configs.putAll(it); configs[symbol] ?: throw NoSuchElementException("No config for $symbol") }

    /**
     * Every call fetches all configs again. Asking for {A, B} when only A has a config yields a
     * map with A alone.
     */
    override fun getConfigs(symbols: Set<String>): Observable<Map<String, ConfigResponse>> =
        api.getFuturesConfig()
            .subscribeOn(Schedulers.io())
            .map<Map<String, ConfigResponse>> { configs.putAll(it); configs.filterKeys { symbol -> symbol in symbols } }
            .toObservable()
}
