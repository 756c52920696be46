// Stand-in for the exchange's REST and WebSocket server, used by the app's start command and tests;
// runs on 127.0.0.1 inside the JVM. This file: spot trading for account holders: orders with their
// client ids, balances reserved by resting orders and moved by fills with their fees.
package exchange.stub

import java.math.BigDecimal
import java.time.Instant

/** The spot balances that trading moves; the account model keeps them. */
interface SpotWallet {
    fun available(owner: String, currency: String): BigDecimal

    /** Adds the deltas (either may be negative) to the currency's available and reserved amounts. */
    fun move(owner: String, currency: String, available: BigDecimal, reserved: BigDecimal = BigDecimal.ZERO)
}

/**
 * One [wallet] of the accounts' funds ([Wallets.SPOT], [Wallets.DERIVATIVES]), kept by [exchange];
 * [onChange] hears of each move with the owner.
 */
class ExchangeWallet(private val exchange: Exchange, private val wallet: String) : SpotWallet {

    var onChange: (owner: String) -> Unit = {}

    override fun available(owner: String, currency: String): BigDecimal =
        exchange.balances(owner, wallet)[currency]?.available ?: BigDecimal.ZERO

    override fun move(owner: String, currency: String, available: BigDecimal, reserved: BigDecimal) {
        exchange.move(owner, wallet, currency, available, reserved)
        onChange(owner)
    }

    /** The owner's balances in this wallet as the trading stream reports them. */
    fun snapshot(owner: String): List<Map<String, Any>> = exchange.balances(owner, wallet).map { (currency, b) ->
        mapOf("currency" to currency, "available" to b.available, "reserved" to b.reserved)
    }
}

/** A refused request, with the exchange's code and message. */
class TradingError(val code: Int, message: String) : Exception(message)

/**
 * Places and cancels orders on [exchange] for account holders. An order reserves what it may
 * spend (the quote with the taker fee for a buy, the base for a sell); each fill releases its part
 * and moves the balances by price times quantity and the fee; the rest is released when the
 * order ends. [notify] gets, per owner, each changed order (as its report) under "spot_order".
 * Ended orders and fills are kept as the owners' order and trade history.
 */
class SpotTrading(private val exchange: Exchange, private val wallet: ExchangeWallet) {

    var notify: (owner: String, method: String, params: Any) -> Unit = { _, _, _ -> }

    private class Book(val clientOrderId: String, val owner: String, val symbol: String, var reservedLeft: BigDecimal)

    private val orders = HashMap<Long, Book>()
    private var pending: MutableList<Order>? = null

    /** A history entry of [owner] at [time] (epoch ms), as the REST history reports it. */
    private class Record(val owner: String, val time: Long, val json: Map<String, Any?>)

    private val endedOrders = ArrayList<Record>()
    private val fills = ArrayList<Record>()

    init {
        exchange.addListener { event ->
            if (event is MarketEvent.OrderChanged) pending?.add(event.order) ?: settle(event.order)
        }
    }

    /** Places an order of [owner]; refuses it when the balance does not cover it. */
    fun placeOrder(owner: String, clientOrderId: String, symbol: String, side: String, quantity: BigDecimal,
                   price: BigDecimal?): Map<String, Any?> = exchange.atomically {
        val info = exchange.symbols()[symbol] ?: throw TradingError(2001, "Symbol not found")
        if (orders.values.any { it.clientOrderId == clientOrderId }) throw TradingError(20008, "Duplicate clientOrderId")
        if (quantity.signum() <= 0 || !quantity.isMultipleOf(info.quantityIncrement)) {
            throw TradingError(10001, "Quantity must be a positive multiple of ${info.quantityIncrement.plain()}")
        }
        val (currency, amount) = if (side == "sell") info.baseCurrency to quantity
        else info.quoteCurrency to (price?.let { it * quantity } ?: marketCost(symbol, quantity)) * (BigDecimal.ONE + info.takeRate)
        if (wallet.available(owner, currency) < amount) throw TradingError(20001, "Insufficient funds")
        wallet.move(owner, currency, amount.negate(), amount)
        pending = mutableListOf()
        val order = try {
            exchange.placeOrder(symbol, side, quantity, price, owner)
        } catch (e: IllegalArgumentException) {
            wallet.move(owner, currency, amount, amount.negate())
            pending = null
            throw TradingError(10001, e.message.orEmpty())
        }
        val book = Book(clientOrderId, owner, symbol, amount)
        orders[order.id] = book
        val changed = pending.orEmpty()
        pending = null
        changed.forEach(::settle)
        report(order, book)
    }

    /** Cancels the resting order [clientOrderId] of [owner]. */
    fun cancelOrder(owner: String, clientOrderId: String): Map<String, Any?> = exchange.atomically {
        val (id, book) = orders.entries.firstOrNull { it.value.owner == owner && it.value.clientOrderId == clientOrderId }
            ?: throw TradingError(20002, "Order not found")
        report(exchange.cancelOrder(book.symbol, id) ?: throw TradingError(20002, "Order not found"), book)
    }

    /** The owner's spot balances. */
    fun balances(owner: String) = wallet.snapshot(owner)

    /** The orders of [owner] that rest in a book. */
    fun activeOrders(owner: String): List<Map<String, Any?>> = exchange.atomically {
        orders.filterValues { it.owner == owner }.mapNotNull { (id, book) -> exchange.restingOrder(book.symbol, id)?.let { report(it, book) } }
    }

    /**
     * The ended orders ([trades] false) or fills of [owner] from [from] to [till] (epoch ms, both
     * inclusive, either open), newest first, [limit] of them after skipping [offset].
     */
    fun history(owner: String, trades: Boolean, from: Long?, till: Long?, offset: Int, limit: Int): List<Map<String, Any?>> =
        exchange.atomically {
            (if (trades) fills else endedOrders).asReversed().asSequence()
                .filter { it.owner == owner && it.time >= (from ?: Long.MIN_VALUE) && it.time <= (till ?: Long.MAX_VALUE) }
                .drop(offset).take(limit).map { it.json }.toList()
        }

    /** Moves the balances for the fills in [order] and releases what an ended order still reserves. */
    private fun settle(order: Order) {
        val book = orders[order.id] ?: return
        val info = exchange.symbols().getValue(order.symbol)
        order.fills.forEach { fill ->
            fills += Record(book.owner, fill.timestamp, mapOf(
                "id" to fill.tradeId, "order_id" to order.id, "client_order_id" to book.clientOrderId, "symbol" to order.symbol,
                "side" to order.side, "quantity" to fill.quantity, "price" to fill.price, "fee" to fill.fee,
                "taker" to fill.taker, "timestamp" to iso(fill.timestamp)
            ))
            val value = fill.price * fill.quantity
            if (order.side == "buy") {
                val part = (order.price?.let { it * fill.quantity * (BigDecimal.ONE + info.takeRate) } ?: (value + fill.fee))
                    .min(book.reservedLeft)
                book.reservedLeft -= part
                wallet.move(book.owner, info.quoteCurrency, part - value - fill.fee, part.negate())
                wallet.move(book.owner, info.baseCurrency, fill.quantity)
            } else {
                book.reservedLeft -= fill.quantity
                wallet.move(book.owner, info.baseCurrency, BigDecimal.ZERO, fill.quantity.negate())
                wallet.move(book.owner, info.quoteCurrency, value - fill.fee)
            }
        }
        if (order.status != "new" && order.status != "partiallyFilled") {
            val currency = if (order.side == "buy") info.quoteCurrency else info.baseCurrency
            wallet.move(book.owner, currency, book.reservedLeft, book.reservedLeft.negate())
            orders.remove(order.id)
            endedOrders += Record(book.owner, order.updatedAt, report(order, book))
        }
        notify(book.owner, "spot_order", report(order, book))
    }

    /** What a market buy of [quantity] costs along the book now. */
    private fun marketCost(symbol: String, quantity: BigDecimal): BigDecimal {
        var left = quantity
        var cost = BigDecimal.ZERO
        for (level in exchange.orderBook(symbol).asks) {
            val take = left.min(level.quantity)
            cost += take * level.price
            left -= take
            if (left.signum() == 0) return cost
        }
        throw TradingError(20003, "Not enough liquidity")
    }

    private fun report(order: Order, book: Book? = orders[order.id]) = orderReport(order, book?.clientOrderId)

    private fun iso(time: Long) = Instant.ofEpochMilli(time).toString()
}

/** An order of an account holder as the trading stream and the history report it. */
internal fun orderReport(order: Order, clientOrderId: String?): Map<String, Any?> = mapOf(
    "id" to order.id.toString(), "client_order_id" to clientOrderId, "symbol" to order.symbol,
    "side" to order.side, "status" to order.status, "type" to order.type, "price" to order.price,
    "quantity" to order.quantity, "quantity_cumulative" to order.quantityFilled, "updated_at" to Instant.ofEpochMilli(order.updatedAt).toString()
)
