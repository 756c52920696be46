/*
 * Routes the trading stream's messages into order, account, balance and reply state, and sends
 * order and account requests whose replies it matches. linkWithWebSocket must run first: it
 * subscribes to the dispatcher, resets the active order lists and accounts, and registers the
 * stream subscriptions. Messages with a method update the active-order relays, the OrdersData
 * streams or RXCache's balances. Messages with no method but an id are replies, which orderReply
 * and accountReply pick out by client order id or by symbol. The state in the relays and accounts
 * persists between links until it is reset there.
 */
package mob.exchange.tech.conn.data.cache.trading

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import java.util.UUID
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.data.network.rest.dto.BalanceResponse
import mob.exchange.tech.conn.data.network.sockets.datasource.trading.TradingSubscription
import mob.exchange.tech.conn.data.network.sockets.datasource.trading.TradingSubscriptionManager
import mob.exchange.tech.conn.data.network.sockets.dto.response.margin.Account
import mob.exchange.tech.conn.data.network.sockets.dto.response.order.Order
import mob.exchange.tech.conn.domain.models.common.base_result.BaseError
import mob.exchange.tech.conn.domain.models.common.base_result.BaseSocketResult
import mob.exchange.tech.wss.dispatcher.TradingMessageDispatcher

/**
 * The account data of the trading stream: the margin and futures accounts, replies to requests,
 * the spot and futures orders, and the spot and derivatives balances (these go to RXCache).
 */
object TradingData {

    private val gson = Gson()
    /**
     * Holds the current dispatcher's subscriptions; it is cleared on each link.
     */
    private val disposable = CompositeDisposable()
    /**
     * A PublishRelay keeps no past values, so a reply that arrives before anyone listens is lost;
     * repliesTo subscribes before it sends for this reason.
     */
    private val replies = PublishRelay.create<JsonObject>()
    /**
     * Empty defaults keep value non-null for the !! read in handleOrder.
     */
    private val spotOrders = BehaviorRelay.createDefault<List<Order>>(listOf())
    private val futuresOrders = BehaviorRelay.createDefault<List<Order>>(listOf())

    /** Order events of the spot, margin and futures markets (no margin orders come on this stream). */
    val spotOrdersData = OrdersData()
    val marginOrdersData = OrdersData()
    val futuresOrdersData = OrdersData()

    val marginAccountsData = AccountsData()
    val futuresAccountsData = AccountsData()

    /**
     * The spot orders still in the book, oldest first.
     */
    val activeSpotOrders: Observable<List<Order>> get() = spotOrders

    /** The futures orders still in the book, oldest first. */
    val activeFuturesOrders: Observable<List<Order>> get() = futuresOrders

    /**
     * Feeds the account data from [dispatcher]: the margin and futures accounts (snapshots of the
     * channels `margin_accounts` and `futures_accounts`), replies, the spot and futures orders and balances,
     * which it asks the stream for; those requests wait for the login and are renewed on
     * reconnection. The login reply is read through SocketLoginListener.
     */
    fun linkWithWebSocket(dispatcher: TradingMessageDispatcher) {
        // Drops the previous dispatcher's subscriptions, so messages are not handled twice after a
        // relink.
        disposable.clear()
        disposable.add(dispatcher.responseChannels.subscribe { response ->
            val snapshot = response.snapshot ?: return@subscribe
            // Only the snapshots of these two channels are used. Other channels, and responses
            // with no snapshot, are ignored here.
            when (response.ch) {
                "margin_accounts" -> marginAccountsData.handleSnapshot(snapshot)
                "futures_accounts" -> futuresAccountsData.handleSnapshot(snapshot)
            }
        })
        disposable.add(dispatcher.messages.subscribe(::handle))
        // A new connection starts from the snapshots it is sent.
        spotOrders.accept(listOf())
        futuresOrders.accept(listOf())
        // An empty object parses to an empty map, which clears the accounts of the previous
        // connection.
        marginAccountsData.handleSnapshot(JsonObject())
        futuresAccountsData.handleSnapshot(JsonObject())
        // Registers the spot orders, futures orders and spot balance subscriptions, by the names
        // below.
        TradingSubscriptionManager.update(TradingSubscription(SPOT_SUBSCRIBE))
        TradingSubscriptionManager.update(TradingSubscription(FUTURES_SUBSCRIBE))
        TradingSubscriptionManager.update(TradingSubscription(SPOT_BALANCE_SUBSCRIBE))
    }

    /**
     * A random UUID without its four dashes, which leaves 32 hex characters.
     */
    fun newClientOrderId(): String = UUID.randomUUID().toString().replace("-", "")

    /**
     * Sends the order [request] with [clientOrderId] and gives its reply: the order, or an ExchangeError.
     */
    fun orderReply(clientOrderId: String, request: TradingSubscription): Single<Order> = repliesTo(request)
        .filter { reply ->
            (reply.get("result") as? JsonObject ?: reply.getAsJsonObject("error"))
                ?.get("client_order_id")?.asString == clientOrderId
        }
        .firstOrError()
        .map { reply ->
            reply.getAsJsonObject("error")?.let { throw ExchangeError(it.get("message")?.asString.orEmpty()) }
            // A reply with an error object has already thrown ExchangeError above, which the
            // Single delivers as its error. Otherwise, the result object is parsed as the Order.
            gson.fromJson(reply.get("result"), Order::class.java)
        }

    /**
     * Sends the account update [request] of [symbol] and gives its reply: the account and the
     * balance its margin came from, or the exchange's error.
     */
    fun accountReply(symbol: String, request: TradingSubscription): Single<BaseSocketResult<Pair<Account, BalanceResponse>>> = repliesTo(request)
        .filter { reply ->
            ((reply.get("result") as? JsonObject)?.getAsJsonObject("account") ?: reply.getAsJsonObject("error"))
                ?.get("symbol")?.takeIf { it.isJsonPrimitive }?.asString == symbol
        }
        .firstOrError()
        .map { reply ->
            reply.getAsJsonObject("error")?.let { error ->
                BaseSocketResult(error = BaseError(ExchangeError(error.get("message")?.asString.orEmpty()), error.get("message")?.asString))
            } ?: reply.getAsJsonObject("result").let { result ->
                BaseSocketResult(gson.fromJson(result.get("account"), Account::class.java) to gson.fromJson(result.get("balance"), BalanceResponse::class.java))
            }
        }

    /** The replies from the time they are listened for; then [request] goes out, so that none is missed. */
    private fun repliesTo(request: TradingSubscription): Observable<JsonObject> =
        replies.mergeWith(Completable.fromAction { TradingSubscriptionManager.request(request) })

    private fun handle(message: JsonObject) {
        // spot_orders and futures_orders carry the full list of active orders and replace it.
        // spot_order and futures_order carry one changed order.
        when (message.get("method")?.asString) {
            "spot_orders" -> spotOrders.accept(gson.fromJson(message.get("params"), ORDERS))
            "futures_orders" -> futuresOrders.accept(gson.fromJson(message.get("params"), ORDERS))
            "spot_order" -> handleOrder(message, spotOrdersData, spotOrders)
            "futures_order" -> handleOrder(message, futuresOrdersData, futuresOrders)
            "spot_balance" -> RXCache.handleSpotBalancesSnapshot(gson.fromJson(message.get("params"), BALANCES))
            "futures_balance" -> RXCache.handleDerivativesBalancesSnapshot(gson.fromJson(message.get("params"), BALANCES))
            // A message with no method is a reply only if it has an id; without one it is dropped,
            // and unknown methods are ignored too.
            null -> if (message.has("id")) replies.accept(message)
        }
    }

    /**
     * Every changed order goes to the market's OrdersData, even one that is no longer active.
     */
    private fun handleOrder(message: JsonObject, data: OrdersData, active: BehaviorRelay<List<Order>>) =
        gson.fromJson(message.get("params"), Order::class.java).let { order ->
            data.accept(order)
            // The order is removed by id and added back at the end only while isActive is true.
            // For example, [A, B, C] with B updated and still active gives [A, C, B]; if B is no
            // longer active, it gives [A, C].
            active.accept(active.value!!.filter { it.id != order.id } + listOfNotNull(order.takeIf { it.isActive }))
        }

    /** Each changed order of one market, as the stream reports it. */
    class OrdersData {
        /**
         * Subscribers see only the orders that come after they subscribe.
         */
        private val orders = PublishRelay.create<Order>()
        val orderObservable: Observable<Order> get() = orders
        fun accept(order: Order) = orders.accept(order)
    }

    /**
     * A request the exchange refused, with its message.
     */
    class ExchangeError(message: String) : Exception(message)

    /**
     * Request names that linkWithWebSocket passes to TradingSubscription.
     */
    private const val SPOT_SUBSCRIBE = "spot_subscribe"
    private const val FUTURES_SUBSCRIBE = "futures_subscribe"
    private const val SPOT_BALANCE_SUBSCRIBE = "spot_balance_subscribe"
    /**
     * Gson types for the params of the order list and balance methods.
     */
    private val ORDERS = object : TypeToken<List<Order>>() {}.type
    private val BALANCES = object : TypeToken<List<BalanceResponse>>() {}.type
}
