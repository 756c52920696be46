/*
 * Holds one OrderBook per symbol from the public stream's order book messages, and signals the
 * symbol on a relay after each change. subscribeToOrderBook turns each signal into a read of the
 * map. Snapshots rebuild a book from nothing, while updates merge into the book that is already
 * there. The same OrderBook object is changed in place by updates, so every emission of a symbol's
 * subscription is that same object until the next snapshot replaces it.
 */
package mob.exchange.tech.conn.data.cache.pub

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import java.math.BigDecimal
import java.util.concurrent.ConcurrentHashMap
import mob.exchange.tech.conn.domain.models.orderbook.OrderBook
import mob.exchange.tech.wss.response.SocketResponse

/**
 * The order book of every symbol that the public stream has sent.
 */
class OrderBookProvider {

    private val gson = Gson()
    private val type = object : TypeToken<Map<String, Levels>>() {}.type
    /**
     * Keyed by symbol; a book is replaced only by a snapshot, otherwise it is merged in place.
     */
    private val books = ConcurrentHashMap<String, OrderBook>()
    private val changes = PublishRelay.create<String>()

    fun getOrderBook(symbol: String): OrderBook? = books[symbol]

    /** The symbol's book, now if there is one, then each time it changes. */
    fun subscribeToOrderBook(symbol: String): Flowable<OrderBook> =
        changes.filter { it == symbol }.startWith(symbol).flatMapIterable { listOfNotNull(books[symbol]) }
            .toFlowable(BackpressureStrategy.LATEST)

    /** A snapshot replaces a symbol's book; an update is merged into it (quantity 0 removes a level). */
    fun handleOrderBook(response: SocketResponse) {
        // The book is new, so levels that are missing from the snapshot do not survive; merging
        // into an empty book is how the snapshot's levels are loaded.
        response.snapshot?.let { parse(it) }?.forEach { (symbol, levels) ->
            books[symbol] = OrderBook().apply { merge(levels.a, levels.b) }
            changes.accept(symbol)
        }
        // getOrPut lets an update that comes before any snapshot start a book of its own from just
        // its levels.
        response.update?.let { parse(it) }?.forEach { (symbol, levels) ->
            books.getOrPut(symbol) { OrderBook() }.merge(levels.a, levels.b)
            changes.accept(symbol)
        }
    }

    /**
     * The JSON is an object keyed by symbol, with each value holding the "a" and "b" level arrays.
     */
    private fun parse(data: JsonElement): Map<String, Levels> = gson.fromJson(data, type)

    /** The levels of one message, each `[price, quantity]`. */
    private class Levels(val a: List<List<BigDecimal>> = emptyList(), val b: List<List<BigDecimal>> = emptyList())
}
