/*
 * Merges the public stream's ticker messages into a map keyed by symbol. After each message it
 * pushes a copy of the whole map to subscribers. Readers either take tickersSnapshot at any time
 * or follow onTickers.
 */
package mob.exchange.tech.conn.data.cache.pub

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.ConcurrentHashMap
import mob.exchange.tech.conn.data.network.sockets.dto.response.trade.Ticker

/**
 * The latest ticker of every symbol the public stream has reported.
 */
class TickerProvider {

    private val gson = Gson()
    /**
     * Entries are only added or replaced, never removed, so a symbol stays once it has been
     * reported.
     */
    private val tickers = ConcurrentHashMap<String, Ticker>()
    private val type = object : TypeToken<Map<String, Ticker>>() {}.type

    /**
     * A PublishSubject, so a subscriber gets only the messages that come after it subscribes; it
     * can read tickersSnapshot for the state before that.
     */
    private val updates = PublishSubject.create<Map<String, Ticker>>()

    /**
     * A copy is made, so later merges do not change a map that was already handed out.
     */
    val tickersSnapshot: Map<String, Ticker>
        get() = HashMap(tickers)

    /**
     * The snapshot of all tickers after each ticker message.
     */
    val onTickers: Observable<Map<String, Ticker>> = updates

    /**
     * Merges a ticker message's data, keyed by symbol.
     */
    fun handleTickers(data: JsonElement) {
        // putAll replaces a symbol's ticker whole. Symbols missing from the message keep their
        // previous ticker.
        tickers.putAll(gson.fromJson<Map<String, Ticker>>(data, type))
        updates.onNext(tickersSnapshot)
    }
}
