/*
 * Keeps the most recent public trades of each symbol from the stream's trade messages, capped at
 * LIMIT per symbol. handleTrades parses a message into trade lists keyed by symbol, and put trims
 * the list, stores it and signals the symbol on the relay. subscribeToTrades turns each signal
 * into a read of the map. Unlike the candles and the order book, it emits an empty list when
 * nothing is stored yet.
 */
package mob.exchange.tech.conn.data.cache.pub

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import java.util.concurrent.ConcurrentHashMap
import mob.exchange.tech.conn.data.network.sockets.dto.response.trade.Trade
import mob.exchange.tech.wss.response.SocketResponse

/**
 * The latest public trades of every symbol that the public stream has sent, oldest first.
 */
class TradesProvider {

    private val gson = Gson()
    private val type = object : TypeToken<Map<String, List<Trade>>>() {}.type
    /**
     * Each list is replaced whole on every change and holds at most LIMIT trades.
     */
    private val trades = ConcurrentHashMap<String, List<Trade>>()
    private val changes = PublishRelay.create<String>()

    fun getTrades(symbol: String): List<Trade>? = trades[symbol]

    /** The symbol's trades, now if there are any, then each time new ones come. */
    fun subscribeToTrades(symbol: String): Flowable<List<Trade>> =
        changes.filter { it == symbol }.startWith(symbol).map { trades[symbol] ?: emptyList() }
            .toFlowable(BackpressureStrategy.LATEST)

    /** A snapshot replaces a symbol's trades; an update adds to them. Only the last [LIMIT] are kept. */
    fun handleTrades(response: SocketResponse) {
        // A snapshot drops everything stored for the symbol before it.
        response.snapshot?.let { parse(it) }?.forEach { (symbol, list) -> put(symbol, list) }
        // Update trades are appended in message order with no check for duplicates. For example,
        // 99 stored plus 3 new gives 102, and put keeps the last 100.
        response.update?.let { parse(it) }?.forEach { (symbol, list) -> put(symbol, trades[symbol].orEmpty() + list) }
    }

    private fun put(symbol: String, list: List<Trade>) {
        // takeLast drops from the front, so the oldest trades go first.
        trades[symbol] = list.takeLast(LIMIT)
        changes.accept(symbol)
    }

    private fun parse(data: JsonElement): Map<String, List<Trade>> = gson.fromJson(data, type)

    private companion object {
        // The cap on the stored trades per symbol.
        const val LIMIT = 100
    }
}
