// Stand-in for the exchange's REST and WebSocket server, used by the app's start command and tests;
// runs on 127.0.0.1 inside the JVM. This file: the WebSocket endpoints (the public market stream
// and the trading socket) and the JSON they write.
package exchange.stub

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.math.BigDecimal

/** The JSON conventions of the exchange: decimals as plain strings, nulls written out. */
internal object Json {
    val gson: Gson = GsonBuilder()
        .serializeNulls()
        .disableHtmlEscaping()
        .registerTypeAdapter(BigDecimal::class.java, JsonSerializer<BigDecimal> { value, _, _ -> JsonPrimitive(value.plain()) })
        .create()

    /** `{"error":{"code":..,"message":..}}`; WebSocket replies add the request's id. */
    fun error(code: Int, message: String): Map<String, Any> = mapOf("error" to mapOf("code" to code, "message" to message))
}

/**
 * One server-side WebSocket connection. [onGone] is called once when it closes or fails, so the
 * server can forget it.
 */
internal abstract class ServerSocket(private val onGone: (ServerSocket) -> Unit) : WebSocketListener() {
    @Volatile private var socket: WebSocket? = null
    @Volatile private var dropped = false

    override fun onOpen(webSocket: WebSocket, response: Response) {
        socket = webSocket
        if (dropped) webSocket.close(1001, "Going away")
    }

    fun send(text: String) {
        socket?.send(text)
    }

    /** Answers a request with an error; [id] is the request's id, null when it could not be read. */
    protected fun sendError(code: Int, message: String, id: JsonElement?) =
        send(Json.gson.toJson(Json.error(code, message) + ("id" to (id ?: JsonNull.INSTANCE))))

    /** Closes the connection from the server side with 1001 (going away). */
    fun drop() {
        dropped = true
        socket?.close(1001, "Going away")
        gone()
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        webSocket.close(1000, null)
        gone()
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = gone()

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = gone()

    protected open fun gone() = onGone(this)
}

/**
 * A connection to `/api/3/ws/public`: subscribe and unsubscribe on ticker, orderbook, trades
 * and candles/<period>, a snapshot per newly subscribed symbol, then the updates. Its
 * subscriptions are guarded by the exchange's lock, like the events that read them.
 */
internal class PublicSocket(private val exchange: Exchange, onGone: (ServerSocket) -> Unit) : ServerSocket(onGone) {
    private val subscriptions = HashMap<String, LinkedHashSet<String>>()

    /** The symbols subscribed on [channel]. */
    fun subscriptions(channel: String): Set<String> = exchange.atomically { subscriptions[channel].orEmpty().toSet() }

    override fun gone() {
        exchange.atomically { subscriptions.clear() }
        super.gone()
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        val request = try {
            JsonParser.parseString(text).asJsonObject
        } catch (e: RuntimeException) {
            return sendError(400, "Invalid JSON", null)
        }
        val id = request.get("id") ?: JsonNull.INSTANCE
        val method = request.string("method")
        val channel = request.string("ch")
        if (method != "subscribe" && method != "unsubscribe") return sendError(404, "Unknown method", id)
        if (channel == null || !isChannel(channel)) return sendError(400, "Unknown channel: $channel", id)
        val requested = (request.get("params") as? JsonObject)?.get("symbols")
            ?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonPrimitiveOrNull()?.asString }
        if (requested.isNullOrEmpty() || requested.any { it == null }) {
            return sendError(400, "params.symbols must be a list of symbols", id)
        }
        val known = exchange.symbols().keys
        val symbols = if (requested == listOf("*")) known.toList() else requested.filterNotNull()
        symbols.firstOrNull { it !in known }?.let { return sendError(400, "Unknown symbol: $it", id) }
        exchange.atomically {
            val current = subscriptions.getOrPut(channel) { LinkedHashSet() }
            val added = if (method == "subscribe") symbols.filter { current.add(it) } else emptyList()
            if (method == "unsubscribe") current.removeAll(symbols.toSet())
            send(Json.gson.toJson(mapOf("result" to mapOf("ch" to channel, "subscriptions" to current.toList()), "id" to id)))
            added.forEach { send(snapshot(channel, it)) }
        }
    }

    /** Sends [event] when this socket is subscribed to it; called under the exchange's lock. */
    fun onEvent(event: MarketEvent) {
        val channel = when (event) {
            is MarketEvent.BookChanged -> "orderbook"
            is MarketEvent.TradesAdded -> "trades"
            is MarketEvent.TickerChanged -> "ticker"
            is MarketEvent.CandleChanged -> "candles/${event.period}"
            is MarketEvent.OrderChanged -> return
        }
        if (subscriptions[channel]?.contains(event.symbol) != true) return
        val data: Any = when (event) {
            is MarketEvent.BookChanged -> book(event.asks, event.bids, event.timestamp, event.sequence)
            is MarketEvent.TradesAdded -> event.trades
            is MarketEvent.TickerChanged -> event.ticker
            is MarketEvent.CandleChanged -> listOf(event.candle)
            is MarketEvent.OrderChanged -> return
        }
        val key = if (event is MarketEvent.TickerChanged) "data" else "update"
        send(Json.gson.toJson(mapOf("ch" to channel, key to mapOf(event.symbol to data))))
    }

    private fun snapshot(channel: String, symbol: String): String {
        val (key, data) = when {
            channel == "ticker" -> "data" to exchange.ticker(symbol)
            channel == "orderbook" -> exchange.orderBook(symbol).let { "snapshot" to book(it.asks, it.bids, it.timestamp, it.sequence) }
            channel == "trades" -> "snapshot" to exchange.trades(symbol, TRADES_SNAPSHOT)
            else -> "snapshot" to exchange.candles(symbol, channel.removePrefix(CANDLES), CANDLES_SNAPSHOT)
        }
        return Json.gson.toJson(mapOf("ch" to channel, key to mapOf(symbol to data)))
    }

    private fun book(asks: List<PriceLevel>, bids: List<PriceLevel>, timestamp: Long, sequence: Long) = mapOf(
        "a" to asks.map { listOf(it.price, it.quantity) }, "b" to bids.map { listOf(it.price, it.quantity) },
        "timestamp" to timestamp, "sequence" to sequence
    )

    private fun isChannel(channel: String) =
        channel in setOf("ticker", "orderbook", "trades") || channel.startsWith(CANDLES) && channel.removePrefix(CANDLES) in Periods.all

    private companion object {
        const val CANDLES = "candles/"
        const val TRADES_SNAPSHOT = 50
        const val CANDLES_SNAPSHOT = 100
    }
}

/**
 * A connection to `/api/3/ws/trading`. The login checks the account's API key pair
 * (`params.api_key`, `params.secret_key`) and answers `{"method":"login","result":true|false}`.
 * Logged in, it takes spot orders and cancels (`spot_new_order`, `spot_cancel_order`, answered with
 * the order's report or an error carrying its `client_order_id`) and subscriptions to the
 * account's spot orders (`spot_subscribe`: `spot_orders`, then `spot_order`), futures orders
 * (`futures_subscribe`: `futures_orders`, then `futures_order`; `futures_cancel_order`) and balances
 * (`spot_balance_subscribe`: `spot_balance`, `futures_balance`); `accounts_subscribe` is answered
 * with snapshots of the margin and futures accounts by symbol (channels `margin_accounts`,
 * `futures_accounts`; the futures one again after each change). Any other method is unknown.
 */
internal class TradingSocket(
    private val accounts: Accounts, private val trading: SpotTrading, private val futures: Futures,
    onGone: (ServerSocket) -> Unit
) : ServerSocket(onGone) {
    @Volatile var owner: String? = null
        private set
    @Volatile var ordersSubscribed = false
        private set
    @Volatile var futuresOrdersSubscribed = false
        private set
    @Volatile var balanceSubscribed = false
        private set
    @Volatile var accountsSubscribed = false
        private set

    override fun onMessage(webSocket: WebSocket, text: String) {
        val request = try {
            JsonParser.parseString(text).asJsonObject
        } catch (e: RuntimeException) {
            return sendError(400, "Invalid JSON", null)
        }
        val id = request.get("id") ?: JsonNull.INSTANCE
        val params = request.get("params") as? JsonObject
        val method = request.string("method")
        if (method == "login") {
            owner = accounts.owner(params?.string("api_key"), params?.string("secret_key"))
            return send(Json.gson.toJson(mapOf("method" to "login", "result" to (owner != null), "id" to id)))
        }
        val owner = owner ?: return sendError(1001, "Authorization required", id)
        val clientOrderId = params?.string("client_order_id")
        try {
            val result: Any = when (method) {
                "spot_new_order" -> trading.placeOrder(
                    owner, clientOrderId ?: throw TradingError(10001, "client_order_id is required"),
                    params.string("symbol").orEmpty(), params.string("side").orEmpty(),
                    params.decimal("quantity") ?: throw TradingError(10001, "quantity is required"),
                    if (params.string("type") == "market") null else params.decimal("price") ?: throw TradingError(10001, "price is required")
                )
                "spot_cancel_order" -> trading.cancelOrder(owner, clientOrderId.orEmpty())
                "futures_new_order" -> futures.placeOrder(
                    owner, clientOrderId ?: throw TradingError(10001, "client_order_id is required"),
                    params.string("symbol").orEmpty(), params.string("side").orEmpty(),
                    params.decimal("quantity") ?: throw TradingError(10001, "quantity is required"),
                    if (params.string("type") == "market") null else params.decimal("price") ?: throw TradingError(10001, "price is required")
                )
                "futures_cancel_order" -> futures.cancelOrder(owner, clientOrderId.orEmpty())
                "futures_close_position" -> futures.closePosition(owner, clientOrderId.orEmpty(), params?.string("symbol").orEmpty())
                "futures_account_update" -> futures.updateAccount(
                    owner, params?.string("symbol").orEmpty(), params?.decimal("margin_balance"),
                    params?.decimal("leverage") ?: throw TradingError(10001, "leverage is required")
                )
                "spot_subscribe" -> true.also { ordersSubscribed = true }
                "futures_subscribe" -> true.also { futuresOrdersSubscribed = true }
                "spot_balance_subscribe" -> true.also { balanceSubscribed = true }
                "accounts_subscribe" -> true.also { accountsSubscribed = true }
                else -> return sendError(404, "Unknown method", id)
            }
            send(Json.gson.toJson(mapOf("result" to result, "id" to id)))
        } catch (e: TradingError) {
            send(Json.gson.toJson(mapOf("error" to mapOf("code" to e.code, "message" to e.message, "client_order_id" to clientOrderId, "symbol" to params?.string("symbol")), "id" to id)))
        }
        when (method) {
            "spot_subscribe" -> notify("spot_orders", trading.activeOrders(owner))
            "futures_subscribe" -> notify("futures_orders", futures.activeOrders(owner))
            "spot_balance_subscribe" -> {
                notify("spot_balance", trading.balances(owner))
                notify("futures_balance", futures.balances(owner))
            }
            "accounts_subscribe" -> {
                channel("margin_accounts", emptyMap<String, Any>())
                channel("futures_accounts", futures.accounts(owner))
            }
        }
    }

    /** Sends a notification of one of the account's channels. */
    fun notify(method: String, params: Any) = send(Json.gson.toJson(mapOf("method" to method, "params" to params)))

    /** Sends the snapshot of an account channel (`margin_accounts`, `futures_accounts`: accounts by symbol). */
    fun channel(ch: String, snapshot: Any) = send(Json.gson.toJson(mapOf("ch" to ch, "snapshot" to snapshot)))
}

private fun JsonObject.decimal(name: String): BigDecimal? = string(name)?.toBigDecimalOrNull()

private fun JsonObject.string(name: String): String? = get(name)?.asJsonPrimitiveOrNull()?.takeIf { it.isString }?.asString

private fun JsonElement.asJsonPrimitiveOrNull(): JsonPrimitive? = if (isJsonPrimitive) asJsonPrimitive else null
