/*
 * Keeps the candles of each symbol and period that the public stream has sent, and lets screens
 * read them or follow their changes. handleCandles parses a message into candle lists keyed by
 * symbol, and put sorts each list, stores it under a "symbol/period" key and then signals that key
 * on the relay. subscribeToCandles turns each signal for its key into a fresh read of the map. The
 * map is written before the key is signalled, so a subscriber always reads the list that caused
 * the signal.
 */
package mob.exchange.tech.conn.data.cache.pub

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import java.util.concurrent.ConcurrentHashMap
import mob.exchange.tech.conn.data.network.sockets.dto.response.candle.Candle
import mob.exchange.tech.wss.response.SocketResponse

/**
 * The candles of every symbol and period that the public stream has sent, oldest first.
 */
class CandlesProvider {

    private val gson = Gson()
    private val type = object : TypeToken<Map<String, List<Candle>>>() {}.type
    /**
     * Keyed by key(symbol, period); each value is replaced whole, never changed in place, so a
     * list a reader holds stays as it was.
     */
    private val candles = ConcurrentHashMap<String, List<Candle>>()
    /**
     * Carries only the key that changed; readers fetch the data itself from candles.
     */
    private val changes = PublishRelay.create<String>()

    fun getCandles(symbol: String, period: String): List<Candle>? = candles[key(symbol, period)]

    /**
     * The symbol's candles of [period], now if there are any, then each time they change: a
     * subscriber that comes after the channel's snapshot still gets it.
     */
    fun subscribeToCandles(symbol: String, period: String): Flowable<List<Candle>> {
        val key = key(symbol, period)
        // startWith makes the first read happen on subscription. listOfNotNull drops a read that
        // finds nothing stored, so no empty list is emitted before the first snapshot.
        return changes.filter { it == key }.startWith(key).flatMapIterable { listOfNotNull(candles[key]) }
            .toFlowable(BackpressureStrategy.LATEST)
    }

    /**
     * A snapshot replaces a symbol's candles of [period]; an update replaces the candle with the
     * same start or adds it.
     */
    fun handleCandles(period: String, response: SocketResponse) {
        // The period is not read from the message; it comes from the caller, which knows the
        // channel.
        response.snapshot?.let { parse(it) }?.forEach { (symbol, list) -> put(key(symbol, period), list) }
        response.update?.let { parse(it) }?.forEach { (symbol, list) ->
            val key = key(symbol, period)
            // associateBy keeps the last candle for each timestamp, so an update candle replaces a
            // stored one with the same start. For example, stored [t1, t2] plus update [t2', t3]
            // gives t1, t2', t3.
            put(key, (candles[key].orEmpty() + list).associateBy { it.timestamp }.values.toList())
        }
    }

    private fun put(key: String, list: List<Candle>) {
        // Sorting here keeps every stored list oldest first, whatever order the message used.
        candles[key] = list.sortedBy { it.timestamp }
        changes.accept(key)
    }

    private fun parse(data: JsonElement): Map<String, List<Candle>> = gson.fromJson(data, type)

    /**
     * A symbol "S" with a period "P" gives the key "S/P".
     */
    private fun key(symbol: String, period: String) = "$symbol/$period"
}
