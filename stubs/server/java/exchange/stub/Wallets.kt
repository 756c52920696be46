// Stand-in for the exchange's REST and WebSocket server, used by the app's start command and tests;
// runs on 127.0.0.1 inside the JVM. This file: the accounts' funds (per account, per wallet, per
// currency) and the transactions that moved them, the deposit addresses, and the REST routes of
// balances, rates, transaction history, conversion, deposit addresses, withdrawals and transfers.
package exchange.stub

import java.math.BigDecimal
import java.time.Instant
import java.util.Base64
import java.util.TreeMap
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

/** One currency's funds in one wallet: [available] to use, [reserved] held by open orders. */
class Balance(var available: BigDecimal = BigDecimal.ZERO, var reserved: BigDecimal = BigDecimal.ZERO)

/**
 * A movement of funds as the history shows it: [type] deposit, withdraw, transfer or swap, with a
 * [subtype] where the type has several (a conversion is a swap: chain_switch_from on the currency
 * given, chain_switch_to on the one received; a transfer names its accounts, the main one "bank":
 * bank_to_spot, spot_to_bank, ...), and the chain [address] of a deposit or withdrawal.
 */
data class Transaction(
    val id: String, val owner: String, val type: String, val subtype: String?, val currency: String,
    val amount: BigDecimal, val status: String, val createdAt: Long, val address: String? = null
)

/** A deposit address of [owner] for [currency]; [paymentId] tells its deposits apart where the currency needs one. */
data class DepositAddress(val owner: String, val currency: String, val address: String, val paymentId: String?)

/**
 * The funds of every account, by owner (the account's e-mail), wallet ([MAIN], [SPOT],
 * [DERIVATIVES]) and currency, and the transactions recorded. Not synchronized: [Exchange] keeps
 * it under its lock.
 */
class Wallets {
    private val funds = HashMap<String, HashMap<String, TreeMap<String, Balance>>>()
    private val history = ArrayList<Transaction>()
    private val addresses = ArrayList<DepositAddress>()

    fun wallet(owner: String, wallet: String): Map<String, Balance> = funds[owner]?.get(wallet).orEmpty()

    /** The balance of [currency] in [owner]'s [wallet], made empty when there is none yet. */
    fun balance(owner: String, wallet: String, currency: String): Balance =
        funds.getOrPut(owner) { HashMap() }.getOrPut(wallet) { TreeMap() }.getOrPut(currency) { Balance() }

    fun record(owner: String, type: String, subtype: String?, currency: String, amount: BigDecimal, now: Long, address: String? = null) =
        Transaction((history.size + 1).toString(), owner, type, subtype, currency, amount.norm(), "success", now, address)
            .also { history += it }

    /** [owner]'s deposit addresses of [currency], newest first. */
    fun addresses(owner: String, currency: String): List<DepositAddress> =
        addresses.filter { it.owner == owner && it.currency == currency }.reversed()

    fun add(address: DepositAddress) {
        addresses += address
    }

    /** The deposit address that [address] (with [paymentId], where its currency has them) names. */
    fun find(currency: String, address: String, paymentId: String?): DepositAddress? =
        addresses.firstOrNull { it.currency == currency && it.address == address && it.paymentId == paymentId }

    /** [owner]'s transactions, oldest first. */
    fun history(owner: String): List<Transaction> = history.filter { it.owner == owner }

    companion object {
        const val MAIN = "main"
        const val SPOT = "spot"
        const val DERIVATIVES = "derivatives"
    }
}

/**
 * The REST routes that act for an account: it is named by its API key pair in HTTP basic
 * authentication. Refusals answer `{"error":{"code","message"}}`.
 */
internal fun walletRoutes(exchange: Exchange, accounts: Accounts): Map<String, (RecordedRequest) -> MockResponse> {
    fun form(request: RecordedRequest) = ("http://form/?" + request.body.readUtf8()).toHttpUrl()
    fun HttpUrl.field(name: String) = queryParameter(name) ?: throw IllegalArgumentException("$name is required")
    fun HttpUrl.amount() = field("amount").toBigDecimalOrNull() ?: throw IllegalArgumentException("Invalid amount")
    fun addressJson(a: DepositAddress) = mapOf("currency" to a.currency, "address" to a.address, "payment_id" to a.paymentId)
    fun route(handle: (RecordedRequest, String) -> Any): (RecordedRequest) -> MockResponse = { request ->
        val (key, secret) = request.getHeader("Authorization")?.removePrefix("Basic ")
            ?.let { runCatching { String(Base64.getDecoder().decode(it)) }.getOrNull() }
            ?.split(":", limit = 2)?.takeIf { it.size == 2 } ?: listOf(null, null)
        val owner = accounts.owner(key, secret)
        if (owner == null) reply(401, Json.error(401, "Authorization required")) else reply(200, handle(request, owner))
    }
    fun balances(wallet: String) = route { _, owner ->
        exchange.balances(owner, wallet).map { (currency, b) -> mapOf("currency" to currency, "available" to b.available, "reserved" to b.reserved) }
    }
    return mapOf(
        "GET /api/3/wallet/balance" to balances(Wallets.MAIN),
        "GET /api/3/spot/balance" to balances(Wallets.SPOT),
        "GET /api/3/futures/balance" to balances(Wallets.DERIVATIVES),
        "GET /api/3/spot/order" to route { _, owner ->
            exchange.activeOrders(owner).map {
                mapOf("id" to it.id, "client_order_id" to it.id.toString(), "symbol" to it.symbol, "side" to it.side, "type" to it.type,
                    "quantity" to it.quantity, "quantity_cumulative" to it.quantityFilled, "price" to it.price,
                    "status" to it.status, "updated_at" to Instant.ofEpochMilli(it.updatedAt).toString())
            }
        },
        "GET /api/3/wallet/transactions" to route { _, owner -> exchange.transactions(owner).reversed().map(::transactionJson) },
        "POST /api/3/wallet/convert" to route { request, owner ->
            val form = ("http://form/?" + request.body.readUtf8()).toHttpUrl()
            fun field(name: String) = form.queryParameter(name) ?: throw IllegalArgumentException("$name is required")
            val amount = field("amount").toBigDecimalOrNull() ?: throw IllegalArgumentException("Invalid amount")
            exchange.convert(owner, field("from_currency"), field("to_currency"), amount).map { it.id }
        },
        "GET /api/3/wallet/crypto/address" to route { request, owner ->
            exchange.depositAddresses(owner, request.requestUrl!!.field("currency")).map(::addressJson)
        },
        "POST /api/3/wallet/crypto/address" to route { request, owner -> addressJson(exchange.newDepositAddress(owner, form(request).field("currency"))) },
        "POST /api/3/wallet/crypto/withdraw" to route { request, owner ->
            val form = form(request)
            val withdrawal = exchange.withdraw(owner, form.field("currency"), form.amount(), form.field("address"), form.queryParameter("payment_id"))
            mapOf("id" to withdrawal.id)
        },
        "POST /api/3/wallet/transfer" to route { request, owner ->
            val form = form(request)
            listOf(exchange.transfer(owner, form.field("currency"), form.amount(), form.field("source"), form.field("destination")).id)
        },
        "GET /api/3/public/price/rate" to { request ->
            val to = request.requestUrl?.queryParameter("to") ?: throw IllegalArgumentException("to is required")
            val from = request.requestUrl?.queryParameter("from")?.split(",") ?: exchange.currencies().keys.filter { it != to }
            val now = System.currentTimeMillis()
            reply(200, from.mapNotNull { c -> exchange.rate(c, to)?.let { c to mapOf("symbol" to c, "price" to it, "timestamp" to now) } }.toMap())
        }
    ) + exchange.currencies().keys.map { id ->
        "GET /api/3/public/currency/$id" to { _: RecordedRequest -> reply(200, Json.gson.toJsonTree(exchange.currencies().getValue(id)).asJsonObject.apply { addProperty("id", id) }) }
    }
}

private fun transactionJson(t: Transaction): Map<String, Any?> {
    val time = Instant.ofEpochMilli(t.createdAt).toString()
    return mapOf(
        "id" to t.id, "created_at" to time, "updated_at" to time, "status" to t.status, "type" to t.type, "subtype" to t.subtype,
        "native" to mapOf("currency" to t.currency, "amount" to t.amount, "address" to t.address, "hash" to null), "meta" to null
    )
}

private fun reply(status: Int, body: Any) = MockResponse()
    .setResponseCode(status)
    .setHeader("Content-Type", "application/json; charset=utf-8")
    .setBody(Json.gson.toJson(body))
