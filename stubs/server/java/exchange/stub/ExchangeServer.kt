// Stand-in for the exchange's REST and WebSocket server, used by the app's start command and tests;
// runs on 127.0.0.1 inside the JVM. This file: the HTTP server, its route table and the REST
// endpoints.
package exchange.stub

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.logging.Level
import java.util.logging.Logger

/**
 * Serves [exchange] and [accounts] over HTTP and WebSockets on 127.0.0.1 at a random port: the
 * REST routes below, the account service's (under `/account/`), the wallets' (Wallets.kt), the
 * KYC service's (under `/kyc`), the public market stream at `/api/3/ws/public` and the trading socket at `/api/3/ws/trading`.
 * Anything else is a JSON 404.
 */
class ExchangeServer(val exchange: Exchange = Exchange(ExchangeData.load()), val accounts: Accounts = Accounts()) {
    private val server = MockWebServer()

    private val spotWallet = ExchangeWallet(exchange, Wallets.SPOT)
    private val derivativesWallet = ExchangeWallet(exchange, Wallets.DERIVATIVES)
    val spotTrading = SpotTrading(exchange, spotWallet)
    val futures = Futures(exchange, exchange.futuresConfigs(), derivativesWallet)
    /** The KYC service, acting for the accounts of [accounts]. */
    val kyc = Kyc(accounts)
    private val sockets: MutableSet<ServerSocket> = ConcurrentHashMap.newKeySet()
    private val forget: (ServerSocket) -> Unit = { sockets.remove(it) }
    private val requests = ConcurrentLinkedQueue<String>()
    private val fanOut: (MarketEvent) -> Unit = { event -> sockets.forEach { (it as? PublicSocket)?.onEvent(event) } }

    /** Routes by method and path (without the query string). */
    private val routes: Map<String, (RecordedRequest) -> MockResponse> = mapOf<String, (RecordedRequest) -> MockResponse>(
        "GET /api/3/public/symbol" to { _ -> json(200, Json.gson.toJson(exchange.symbols())) },
        "GET /api/3/public/currency" to { _ -> json(200, Json.gson.toJson(exchange.currencies())) },
        "GET /api/3/futures/config" to { _ -> json(200, Json.gson.toJson(exchange.futuresConfigs())) },
        "GET /api/3/public/futures/info" to { _ -> json(200, Json.gson.toJson(exchange.futuresInfo())) },
        "GET /api/3/ws/public" to { _ -> upgrade(PublicSocket(exchange, forget)) },
        "GET /api/3/ws/trading" to { _ -> upgrade(TradingSocket(accounts, spotTrading, futures, forget)) },
        "GET /api/3/spot/history/order" to { r -> history(r, trades = false) },
        "GET /api/3/spot/history/trade" to { r -> history(r, trades = true) }
    ) + accountRoutes(accounts) + walletRoutes(exchange, accounts) + kycRoutes(kyc)

    /** Routes whose path ends in a parameter, by method and path prefix. */
    private val prefixRoutes: Map<String, (RecordedRequest, String) -> MockResponse> = mapOf(
        "GET /api/3/spot/fee/" to { _, symbol -> json(200, Json.gson.toJson(exchange.fee(symbol))) }
    )

    init {
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path.orEmpty().substringBefore('?')
                val key = "${request.method} $path"
                requests += key
                val prefix = prefixRoutes.keys.firstOrNull { key.startsWith(it) && key.length > it.length }
                val route = routes[key] ?: prefix?.let { p -> { r: RecordedRequest -> prefixRoutes.getValue(p)(r, key.removePrefix(p)) } }
                    ?: return json(404, Json.gson.toJson(Json.error(404, "Not found")))
                return try {
                    route(request)
                } catch (e: IllegalArgumentException) {
                    json(400, Json.gson.toJson(Json.error(400, e.message ?: "Bad request")))
                }
            }
        }
        exchange.addListener(fanOut)
        spotTrading.notify = { owner, method, params -> tradingSockets(owner).filter { it.ordersSubscribed }.forEach { it.notify(method, params) } }
        futures.notify = { owner, accounts -> tradingSockets(owner).filter { it.accountsSubscribed }.forEach { it.channel("futures_accounts", accounts) } }
        futures.notifyOrder = { owner, order -> tradingSockets(owner).filter { it.futuresOrdersSubscribed }.forEach { it.notify("futures_order", order) } }
        derivativesWallet.onChange = { owner ->
            tradingSockets(owner).filter { it.balanceSubscribed }.forEach { it.notify("futures_balance", derivativesWallet.snapshot(owner)) }
        }
        spotWallet.onChange = { owner ->
            tradingSockets(owner).filter { it.balanceSubscribed }.forEach { it.notify("spot_balance", spotWallet.snapshot(owner)) }
        }
    }

    /** Starts listening on 127.0.0.1 at a random port. */
    fun start(): ExchangeServer {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return this
    }

    /** `http://127.0.0.1:<port>`, without a trailing slash; the server must be started. */
    val url: String
        get() = "http://127.0.0.1:${server.port}"

    fun shutdown() {
        dropWebSockets()
        exchange.removeListener(fanOut)
        server.shutdown()
    }

    /** Closes every open WebSocket from the server side (code 1001); their subscriptions end at once. */
    fun dropWebSockets() {
        sockets.toList().forEach { it.drop() }
    }

    /** How many requests came for [route] ("METHOD /path"). */
    fun requests(route: String): Int = requests.count { it == route }

    /** The symbols subscribed on [channel] over all open public sockets. */
    fun publicSubscriptions(channel: String): Set<String> =
        sockets.filterIsInstance<PublicSocket>().flatMapTo(sortedSetOf()) { it.subscriptions(channel) }

    private fun tradingSockets(owner: String) = sockets.filterIsInstance<TradingSocket>().filter { it.owner == owner }

    /** The spot order or trade history of the request's API key pair; query: from, till (epoch ms), offset, limit. */
    private fun history(request: RecordedRequest, trades: Boolean): MockResponse {
        val (key, secret) = request.getHeader("Authorization")?.removePrefix("Basic ")
            ?.let { runCatching { String(java.util.Base64.getDecoder().decode(it)) }.getOrNull() }
            ?.split(":", limit = 2)?.takeIf { it.size == 2 } ?: listOf(null, null)
        val owner = accounts.owner(key, secret) ?: return json(401, Json.gson.toJson(Json.error(401, "Authorization required")))
        val url = request.requestUrl!!
        fun number(name: String) = url.queryParameter(name)?.let { it.toLongOrNull() ?: throw IllegalArgumentException("Invalid $name") }
        return json(200, Json.gson.toJson(spotTrading.history(owner, trades, number("from"), number("till"),
            number("offset")?.toInt() ?: 0, number("limit")?.toInt() ?: 100)))
    }

    private fun upgrade(socket: ServerSocket): MockResponse {
        sockets += socket
        return MockResponse().withWebSocketUpgrade(socket)
    }

    private fun json(status: Int, body: String) = MockResponse()
        .setResponseCode(status)
        .setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(body)
}
