// Stand-in for the exchange's REST and WebSocket server, used by the app's start command and tests;
// runs on 127.0.0.1 inside the JVM. This file: perpetual futures with isolated margin: the
// derivatives balances, an account per holder and symbol (leverage, margin, position) that fills
// of its orders open, grow, reduce and close, margin moved in and out, the liquidation price.
package exchange.stub

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode

/** A perpetual's margin rules, as `GET /api/3/futures/config` shows them. */
data class FuturesConfig(
    @SerializedName("max_initial_leverage") val maxInitialLeverage: BigDecimal = BigDecimal.TEN,
    @SerializedName("margin_call_leverage_mul") val marginCallLeverageMul: BigDecimal = BigDecimal("1.5"),
    @SerializedName("liquidation_leverage_mul") val liquidationLeverageMul: BigDecimal = BigDecimal(2),
    @SerializedName("limit_base") val limitBase: BigDecimal = BigDecimal.ZERO,
    @SerializedName("limit_power") val limitPower: BigDecimal = BigDecimal.ONE,
    @SerializedName("unlimited_threshold") val unlimitedThreshold: BigDecimal = BigDecimal.ZERO,
    @SerializedName("force_close_fee") val forceCloseFee: BigDecimal = BigDecimal.ZERO
)

/**
 * Futures trading of account holders on [exchange]'s perpetual books, with isolated margin: each
 * holder has an account per perpetual whose margin comes from and goes back to [balances] (the
 * derivatives wallet) by account updates. An order holds part of the account's free margin (its
 * value over the leverage plus the taker fee); its fills charge their fees to the margin and open
 * or grow the position at the weighted entry price, or, against the position, add the closed
 * part's profit or loss to the margin. The position itself holds its value at entry over the
 * leverage. [notify] gets the owner's accounts after each change.
 */
class Futures(private val exchange: Exchange, private val configs: Map<String, FuturesConfig>, private val balances: ExchangeWallet) {

    /** Gets the owner's accounts by symbol after each change of one of them. */
    var notify: (owner: String, accounts: Map<String, Any?>) -> Unit = { _, _ -> }

    /** Gets each changed order of an owner (as its report). */
    var notifyOrder: (owner: String, order: Map<String, Any?>) -> Unit = { _, _ -> }

    private class Account(val symbol: String, var leverage: BigDecimal) {
        var margin: BigDecimal = BigDecimal.ZERO
        var quantity: BigDecimal = BigDecimal.ZERO
        var entry: BigDecimal = BigDecimal.ZERO
    }

    private class Book(val owner: String, val symbol: String, var reserved: BigDecimal, val perUnit: BigDecimal, val clientOrderId: String)

    private val accounts = HashMap<String, MutableMap<String, Account>>()
    private val orders = HashMap<Long, Book>()
    private var pending: MutableList<Order>? = null

    init {
        exchange.addListener { event ->
            if (event is MarketEvent.OrderChanged && event.symbol in configs) pending?.add(event.order) ?: settle(event.order)
        }
    }

    fun configs(): Map<String, FuturesConfig> = configs

    /** The owner's accounts by symbol, one per perpetual, as the trading stream reports them. */
    fun accounts(owner: String): Map<String, Map<String, Any?>> = exchange.atomically {
        configs.keys.associateWith { report(owner, account(owner, it)) }
    }

    /** Places a futures order; refuses it when the account's free margin cannot hold it. */
    fun placeOrder(owner: String, clientOrderId: String, symbol: String, side: String, quantity: BigDecimal, price: BigDecimal?): Map<String, Any?> =
        exchange.atomically {
            val info = exchange.symbols()[symbol]?.takeIf { symbol in configs } ?: throw TradingError(2001, "Symbol not found")
            val account = account(owner, symbol)
            val value = price?.let { it * quantity } ?: marketValue(symbol, side, quantity)
            val reserve = value.divide(account.leverage, MC) + value * info.takeRate
            if (free(owner, account) < reserve) throw TradingError(20001, "Insufficient margin")
            pending = mutableListOf()
            val order = try {
                exchange.placeOrder(symbol, side, quantity, price, owner)
            } catch (e: IllegalArgumentException) {
                pending = null
                throw TradingError(10001, e.message.orEmpty())
            }
            orders[order.id] = Book(owner, symbol, reserve, reserve.divide(quantity, MC), clientOrderId)
            val changed = pending.orEmpty()
            pending = null
            changed.forEach(::settle)
            mapOf("id" to order.id.toString(), "client_order_id" to clientOrderId, "symbol" to symbol, "side" to side, "status" to order.status,
                "quantity" to quantity, "quantity_cumulative" to order.quantityFilled)
        }

    /** Cancels the resting futures order [clientOrderId] of [owner]; its margin is free again. */
    fun cancelOrder(owner: String, clientOrderId: String): Map<String, Any?> = exchange.atomically {
        val (id, book) = orders.entries.firstOrNull { it.value.owner == owner && it.value.clientOrderId == clientOrderId }
            ?: throw TradingError(20002, "Order not found")
        orderReport(exchange.cancelOrder(book.symbol, id) ?: throw TradingError(20002, "Order not found"), clientOrderId)
    }

    /** The futures orders of [owner] that rest in a book. */
    fun activeOrders(owner: String): List<Map<String, Any?>> = exchange.atomically {
        orders.filterValues { it.owner == owner }.mapNotNull { (id, book) -> exchange.restingOrder(book.symbol, id)?.let { orderReport(it, book.clientOrderId) } }
    }

    /** Closes the position of [symbol] with a market order of its size. */
    fun closePosition(owner: String, clientOrderId: String, symbol: String): Map<String, Any?> = exchange.atomically {
        val account = accounts[owner]?.get(symbol)?.takeIf { it.quantity.signum() != 0 } ?: throw TradingError(20004, "No position")
        placeOrder(owner, clientOrderId, symbol, if (account.quantity.signum() > 0) "sell" else "buy", account.quantity.abs(), null)
    }

    /**
     * Sets the account's leverage and, when [marginBalance] is given, its margin: the difference
     * comes from or goes back to the derivatives balance. Refused when the balance does not cover
     * an increase, or a decrease would leave less than the position needs at the (new) leverage.
     */
    fun updateAccount(owner: String, symbol: String, marginBalance: BigDecimal?, leverage: BigDecimal): Map<String, Any?> =
        exchange.atomically {
            val config = configs[symbol] ?: throw TradingError(2001, "Symbol not found")
            if (leverage < BigDecimal.ONE || leverage > config.maxInitialLeverage) {
                throw TradingError(10001, "Leverage must be from 1 to ${config.maxInitialLeverage.plain()}")
            }
            val account = account(owner, symbol)
            val target = marginBalance ?: account.margin
            val required = (account.quantity.abs() * account.entry).divide(leverage, MC)
            val delta = target - account.margin
            if (target.signum() < 0) throw TradingError(10001, "The margin cannot be negative")
            if (delta.signum() > 0 && balances.available(owner, quoteOf(symbol)) < delta) throw TradingError(20001, "Insufficient funds")
            if (target < required + ordersMargin(owner, symbol)) throw TradingError(20005, "Insufficient margin")
            balances.move(owner, quoteOf(symbol), delta.negate())
            account.margin = target.norm()
            account.leverage = leverage
            changed(owner, account)
            mapOf("account" to report(owner, account), "balance" to balanceOf(owner, symbol))
        }

    private fun settle(order: Order) {
        val book = orders[order.id] ?: return
        val account = account(book.owner, book.symbol)
        order.fills.forEach { fill ->
            book.reserved -= (book.perUnit * fill.quantity).min(book.reserved)
            account.margin -= fill.fee
            val sign = if (order.side == "buy") BigDecimal.ONE else BigDecimal.ONE.negate()
            var open = fill.quantity
            if (account.quantity.signum() != 0 && account.quantity.signum() != sign.signum()) {
                val closed = open.min(account.quantity.abs())
                account.margin += closed * (fill.price - account.entry) * account.quantity.signum().toBigDecimal()
                account.quantity += closed * sign
                open -= closed
                if (account.quantity.signum() == 0) account.entry = BigDecimal.ZERO
            }
            if (open.signum() > 0) {
                account.entry = (account.entry * account.quantity.abs() + fill.price * open).divide(account.quantity.abs() + open, MC)
                account.quantity += open * sign
            }
        }
        if (order.status != "new" && order.status != "partiallyFilled") orders.remove(order.id)
        changed(book.owner, account)
        notifyOrder(book.owner, orderReport(order, book.clientOrderId))
    }

    /** The account's margin that neither its orders nor its position hold. */
    private fun free(owner: String, account: Account) =
        account.margin - ordersMargin(owner, account.symbol) - (account.quantity.abs() * account.entry).divide(account.leverage, MC)

    /** The owner's derivatives balances. */
    fun balances(owner: String) = balances.snapshot(owner)

    private fun changed(owner: String, account: Account) = notify(owner, accounts(owner))

    private fun account(owner: String, symbol: String) = accounts.getOrPut(owner) { LinkedHashMap() }
        .getOrPut(symbol) { Account(symbol, configs.getValue(symbol).maxInitialLeverage.min(BigDecimal.TEN)) }

    private fun ordersMargin(owner: String, symbol: String) =
        orders.values.filter { it.owner == owner && it.symbol == symbol }.fold(BigDecimal.ZERO) { sum, it -> sum + it.reserved }

    /**
     * The price at which the position's equity (margin plus its profit) falls to its value over the
     * leverage times the liquidation multiplier.
     */
    private fun liquidationPrice(account: Account): BigDecimal? {
        if (account.quantity.signum() == 0) return null
        val mul = account.leverage * configs.getValue(account.symbol).liquidationLeverageMul
        val side = account.quantity.signum().toBigDecimal()
        val price = (account.entry - account.margin.divide(account.quantity, MC)).divide(BigDecimal.ONE - side.divide(mul, MC), MC)
        return price.max(BigDecimal.ZERO).setScale(exchange.symbols().getValue(account.symbol).tickSize.scale().coerceAtLeast(0), RoundingMode.HALF_UP)
    }

    private fun report(owner: String, account: Account): Map<String, Any?> = mapOf(
        "symbol" to account.symbol, "leverage" to account.leverage.norm(),
        "margin_balance" to account.margin.setScale(8, RoundingMode.HALF_UP).norm(),
        "margin_balance_orders" to ordersMargin(owner, account.symbol).setScale(8, RoundingMode.HALF_UP).norm(),
        "margin_balance_required" to (account.quantity.abs() * account.entry).divide(account.leverage, MC).setScale(8, RoundingMode.HALF_UP).norm(),
        "position" to if (account.quantity.signum() == 0) null else mapOf(
            "quantity" to account.quantity.norm(), "price_entry" to account.entry.setScale(8, RoundingMode.HALF_UP).norm(),
            "price_liquidation" to liquidationPrice(account)
        )
    )

    private fun balanceOf(owner: String, symbol: String) = mapOf("currency" to quoteOf(symbol), "available" to balances.available(owner, quoteOf(symbol)))

    private fun quoteOf(symbol: String) = exchange.symbols().getValue(symbol).quoteCurrency

    /** What [quantity] costs or brings along the book now, for a market order. */
    private fun marketValue(symbol: String, side: String, quantity: BigDecimal): BigDecimal {
        val book = exchange.orderBook(symbol)
        var left = quantity
        var value = BigDecimal.ZERO
        for (level in if (side == "buy") book.asks else book.bids) {
            val take = left.min(level.quantity)
            value += take * level.price
            left -= take
            if (left.signum() == 0) return value
        }
        throw TradingError(20003, "Not enough liquidity")
    }

    private companion object {
        val MC = MathContext(20, RoundingMode.HALF_EVEN)
    }
}
