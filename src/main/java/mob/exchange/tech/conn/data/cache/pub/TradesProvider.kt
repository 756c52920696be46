package mob.exchange.tech.conn.data.cache.pub

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.ConcurrentHashMap
import mob.exchange.tech.conn.data.network.sockets.dto.response.trade.PublicTrade

/**
 * The latest public trades of each subscribed symbol, newest first.
 */
class TradesProvider {

    private val gson = Gson()
    private val trades = ConcurrentHashMap<String, List<PublicTrade>>()
    private val updates = PublishSubject.create<String>()
    private val type = object : TypeToken<Map<String, List<PublicTrade>>>() {}.type

    fun getTrades(symbol: String): List<PublicTrade> = trades[symbol].orEmpty()

    /**
     * The symbol's trades now, then after each message about it.
     */
    fun subscribeToTrades(symbol: String): Observable<List<PublicTrade>> =
        updates.filter { it == symbol }.map { getTrades(symbol) }.startWith(Observable.fromCallable { getTrades(symbol) })

    /**
     * A snapshot replaces a symbol's trades, an update adds to them; at most [LIMIT] are kept.
     */
    fun handleTrades(data: JsonElement, isSnapshot: Boolean) {
        gson.fromJson<Map<String, List<PublicTrade>>>(data, type).forEach { (symbol, list) ->
            val known = if (isSnapshot) listOf() else getTrades(symbol)
            trades[symbol] = (list.sortedByDescending { it.id } + known).take(LIMIT)
            updates.onNext(symbol)
        }
    }

    private companion object {
        const val LIMIT = 100
    }
}
