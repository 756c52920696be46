// Stand-in for the exchange's REST and WebSocket server, used by the app's start command and tests;
// runs on 127.0.0.1 inside the JVM. This file: the matching engine, order books, trade history,
// tickers and candles, and the listeners that the WebSocket layer uses to push updates.
package exchange.stub

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.TreeMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.random.Random

/**
 * The exchange's state: one order book and one trade history per symbol, seeded from [data].
 * Orders match with price-time priority at the resting order's price. Every method is
 * thread-safe: one lock guards all state, and listeners are called while it is held, in the
 * order of the changes, so they must be quick and must not block. [now] gives epoch ms.
 */
class Exchange(data: ExchangeData, now: () -> Long = System::currentTimeMillis) {

    /** Added to the clock (ms): tests move the exchange's time with it. */
    @Volatile var timeShift = 0L
    private val clock: () -> Long = { now() + timeShift }
    private val lock = Any()
    private val symbols = LinkedHashMap(data.symbols)
    private val currencies = LinkedHashMap(data.currencies)
    private val futuresConfigs = symbols.filterValues { it.type == "futures" }.mapValues { (id, info) ->
        (data.futuresConfig[id] ?: FuturesConfig()).copy(maxInitialLeverage = info.maxInitialLeverage ?: BigDecimal.TEN)
    }
    private val markets = symbols.mapValues { (id, info) -> Market(id, info) }
    private val listeners = CopyOnWriteArrayList<(MarketEvent) -> Unit>()
    private val wallets = Wallets()
    private val addressFormats = data.addressFormats
    private val random = Random(clock())
    private var nextOrderId = 1L
    private var nextTradeId = 1L

    init {
        val now = clock()
        data.seeds.forEach { (symbol, seed) ->
            val market = markets.getValue(symbol)
            seed.asks.forEach { rest(market, "sell", it[0], it[1], null, now) }
            seed.bids.forEach { rest(market, "buy", it[0], it[1], null, now) }
            val bestBid = market.bids.firstEntry()?.key
            val bestAsk = market.asks.firstEntry()?.key
            require(bestBid == null || bestAsk == null || bestBid < bestAsk) { "$symbol: seed book is crossed" }
            seed.trades.sortedByDescending { it.minutesAgo }.forEach {
                market.trades += Trade(nextTradeId++, it.price.norm(), it.quantity.norm(), it.side, now - it.minutesAgo * 60_000)
            }
        }
    }

    /** Adds a listener; it is called for every [MarketEvent] while the exchange's lock is held. */
    fun addListener(listener: (MarketEvent) -> Unit) {
        listeners += listener
    }

    fun removeListener(listener: (MarketEvent) -> Unit) {
        listeners -= listener
    }

    /** Runs [block] under the exchange's lock, so that no change and no event comes in between. */
    fun <T> atomically(block: () -> T): T = synchronized(lock) { block() }

    fun symbols(): Map<String, SymbolInfo> = LinkedHashMap(symbols)

    fun currencies(): Map<String, CurrencyInfo> = synchronized(lock) { LinkedHashMap(currencies) }

    /** Turns [currency]'s deposits off, as while its chain is in maintenance, or on again. */
    fun setDepositsEnabled(currency: String, enabled: Boolean) = synchronized(lock) {
        currencies[currency] = currencies.getValue(currency).copy(payinEnabled = enabled)
    }

    /** The perpetuals' margin rules, from the data file and the symbols' maximum leverage. */
    fun futuresConfigs(): Map<String, FuturesConfig> = futuresConfigs

    /** Each perpetual's index price, the spot price of its base in its quote (see [rate]), and the time. */
    fun futuresInfo(): Map<String, Map<String, Any?>> = synchronized(lock) {
        val now = clock()
        symbols.filterValues { it.type == "futures" }
            .mapValues { (_, s) -> mapOf("index_price" to rate(s.baseCurrency, s.quoteCurrency)?.toPlainString(), "timestamp" to now) }
    }

    /**
     * Places an order and matches it against the book. [price] null makes a market order, whose
     * unfilled rest expires; a limit order's rest stays in the book. [quantity] and [price] must be
     * positive multiples of the symbol's quantity increment and tick size.
     */
    fun placeOrder(symbol: String, side: String, quantity: BigDecimal, price: BigDecimal?, owner: String? = null): Order =
        synchronized(lock) {
            val market = market(symbol)
            require(side == "buy" || side == "sell") { "Side must be buy or sell" }
            require(quantity.signum() > 0 && quantity.isMultipleOf(market.info.quantityIncrement)) {
                "Quantity must be a positive multiple of ${market.info.quantityIncrement.plain()}"
            }
            require(price == null || price.signum() > 0 && price.isMultipleOf(market.info.tickSize)) {
                "Price must be a positive multiple of ${market.info.tickSize.plain()}"
            }
            val now = clock()
            val before = market.snapshot(now)
            val id = nextOrderId++
            val opposite = if (side == "buy") market.asks else market.bids
            var remaining = quantity.norm()
            val trades = mutableListOf<Trade>()
            val fills = mutableListOf<Fill>()
            val makers = mutableListOf<Order>()
            // Each pass fills the taker or takes one resting order out of the book, so it ends.
            while (remaining.signum() > 0 && opposite.isNotEmpty()) {
                val level = opposite.firstEntry()
                if (price != null && (if (side == "buy") level.key > price else level.key < price)) break
                val maker = level.value.first()
                val qty = remaining.min(maker.remaining)
                val trade = Trade(nextTradeId++, level.key, qty, side, now)
                trades += trade
                remaining = (remaining - qty).norm()
                maker.remaining = (maker.remaining - qty).norm()
                if (maker.remaining.signum() == 0) level.value.removeFirst()
                if (level.value.isEmpty()) opposite.remove(level.key)
                fills += fill(market, trade, id, taker = true)
                makers += maker.toOrder(symbol, now, listOf(fill(market, trade, maker.id, taker = false)))
            }
            market.trades += trades
            val filled = (quantity - remaining).norm()
            val order = when {
                remaining.signum() == 0 -> Order(id, symbol, side, if (price == null) "market" else "limit", price?.norm(),
                    quantity.norm(), filled, "filled", owner, now, now, fills)
                price == null -> Order(id, symbol, side, "market", null, quantity.norm(), filled, "expired", owner, now, now, fills)
                else -> rest(market, side, price, quantity, owner, now, id)
                    .also { it.remaining = remaining }
                    .toOrder(symbol, now, fills)
            }
            publish(market, before, now, trades, makers + order)
            order
        }

    /** Takes a resting order out of the book; returns it as canceled, or null when no such order rests. */
    fun cancelOrder(symbol: String, orderId: Long): Order? = synchronized(lock) {
        val market = market(symbol)
        val now = clock()
        val before = market.snapshot(now)
        for (book in listOf(market.asks, market.bids)) {
            for ((price, queue) in book) {
                val resting = queue.firstOrNull { it.id == orderId } ?: continue
                queue.remove(resting)
                if (queue.isEmpty()) book.remove(price)
                val order = resting.toOrder(symbol, now, emptyList()).copy(status = "canceled")
                publish(market, before, now, emptyList(), listOf(order))
                return order
            }
        }
        null
    }

    /** The order [orderId] as it rests in the book of [symbol], or null. */
    fun restingOrder(symbol: String, orderId: Long): Order? = synchronized(lock) {
        val now = clock()
        (market(symbol).asks.values + market(symbol).bids.values).flatten().firstOrNull { it.id == orderId }
            ?.toOrder(symbol, now, emptyList())
    }

    fun ticker(symbol: String): Ticker = synchronized(lock) { market(symbol).ticker(clock()) }

    /** The symbol's fee rates, as `GET /api/3/spot/fee/{symbol}` shows them. */
    fun fee(symbol: String): Map<String, BigDecimal> = market(symbol).info.let { mapOf("take_rate" to it.takeRate, "make_rate" to it.makeRate) }

    /** The last [limit] trades, oldest first. */
    fun trades(symbol: String, limit: Int = Int.MAX_VALUE): List<Trade> = synchronized(lock) {
        market(symbol).trades.takeLast(limit)
    }

    /** The last [limit] buckets of [period] that have trades, oldest first. */
    fun candles(symbol: String, period: String, limit: Int = 100): List<Candle> = synchronized(lock) {
        val market = market(symbol)
        require(period in Periods.all) { "Unknown period $period" }
        market.trades.groupBy { Periods.bucketStart(period, it.timestamp) }.toSortedMap()
            .map { (start, trades) -> candleOf(start, trades) }.takeLast(limit)
    }

    /** The aggregated book with at most [depth] levels a side. */
    fun orderBook(symbol: String, depth: Int = Int.MAX_VALUE): OrderBook = synchronized(lock) {
        val market = market(symbol)
        OrderBook(levels(market.asks).take(depth), levels(market.bids).take(depth), clock(), market.sequence)
    }

    /** The funds in [owner]'s [wallet] (a [Wallets] name), by currency, as copies. */
    fun balances(owner: String, wallet: String): Map<String, Balance> = synchronized(lock) {
        wallets.wallet(owner, wallet).mapValues { Balance(it.value.available, it.value.reserved) }
    }

    /**
     * Adds [amount] of [currency] to [owner]'s [wallet], the way the tests fund an account; one to
     * the main wallet comes in as a deposit would and is recorded as a completed deposit.
     */
    fun credit(owner: String, wallet: String, currency: String, amount: BigDecimal): Unit = synchronized(lock) {
        require(currency in currencies && amount.signum() > 0) { "Bad credit $amount $currency" }
        val balance = wallets.balance(owner, wallet, currency)
        balance.available = (balance.available + amount).norm()
        if (wallet == Wallets.MAIN) wallets.record(owner, "deposit", null, currency, amount, clock())
    }

    /** Adds the deltas (either may be negative) to [currency]'s available and reserved funds in [owner]'s [wallet]. */
    fun move(owner: String, wallet: String, currency: String, available: BigDecimal, reserved: BigDecimal): Unit = synchronized(lock) {
        val balance = wallets.balance(owner, wallet, currency)
        balance.available = (balance.available + available).norm()
        balance.reserved = (balance.reserved + reserved).norm()
    }

    /** [owner]'s transactions, oldest first. */
    fun transactions(owner: String): List<Transaction> = synchronized(lock) { wallets.history(owner) }

    /** The orders of [owner] that rest in the books. */
    fun activeOrders(owner: String): List<Order> = synchronized(lock) {
        val now = clock()
        markets.values.flatMap { market ->
            (market.asks.values + market.bids.values).flatten().filter { it.owner == owner }.map { it.toOrder(market.symbol, now, emptyList()) }
        }
    }

    /**
     * The price of one [from] in [to]: 1 between a currency and another chain's issue of it (its
     * `same_as`), else from the spot books (the last trade, or the middle of the best bid and ask),
     * directly, inverted, or through one other currency; null when no book connects them.
     */
    fun rate(from: String, to: String): BigDecimal? = synchronized(lock) {
        val a = currencies[from]?.sameAs ?: from
        val b = currencies[to]?.sameAs ?: to
        val rate = if (a == b) BigDecimal.ONE else leg(a, b)
            ?: currencies.keys.firstNotNullOfOrNull { via -> leg(a, via)?.let { first -> leg(via, b)?.let { first * it } } }
        rate?.setScale(RATE_SCALE, RoundingMode.HALF_EVEN)?.norm()
    }

    /**
     * Converts [amount] of [from] into [to] in [owner]'s main wallet at [rate], the amount received
     * cut to [to]'s transfer precision; returns the two transactions, given and received.
     */
    fun convert(owner: String, from: String, to: String, amount: BigDecimal): List<Transaction> = synchronized(lock) {
        require(from in currencies && to in currencies && from != to) { "Cannot convert $from to $to" }
        require(amount.signum() > 0) { "The amount must be positive" }
        val price = rate(from, to) ?: throw IllegalArgumentException("No price for $from in $to")
        val source = wallets.balance(owner, Wallets.MAIN, from)
        require(source.available >= amount) { "Insufficient funds" }
        val received = (amount * price).setScale(currencies.getValue(to).precisionTransfer, RoundingMode.DOWN)
        require(received.signum() > 0) { "The amount is too small" }
        val target = wallets.balance(owner, Wallets.MAIN, to)
        source.available = (source.available - amount).norm()
        target.available = (target.available + received).norm()
        val now = clock()
        listOf(wallets.record(owner, "swap", "chain_switch_from", from, amount, now), wallets.record(owner, "swap", "chain_switch_to", to, received, now))
    }

    /** [owner]'s deposit addresses of [currency], newest first; the first request makes one. */
    fun depositAddresses(owner: String, currency: String): List<DepositAddress> = synchronized(lock) {
        wallets.addresses(owner, currency).ifEmpty { listOf(newDepositAddress(owner, currency)) }
    }

    /**
     * A new deposit address of [currency] for [owner], in the currency's address format, with a
     * payment id where the currency's deposits need one; it becomes the first of the list.
     */
    fun newDepositAddress(owner: String, currency: String): DepositAddress = synchronized(lock) {
        val info = currencies[currency] ?: throw IllegalArgumentException("Unknown currency $currency")
        require(info.payinEnabled) { "Deposits of $currency are paused" }
        val format = addressFormats[currency] ?: throw IllegalArgumentException("$currency has no deposit addresses")
        val paymentId = if (info.payinPaymentId) (100_000_000 + random.nextInt(900_000_000)).toString() else null
        // The address is made up by this stub and is held on no chain: funds reach it only through
        // [deposit], never through a real transfer.
        DepositAddress(owner, currency, format.generate(random), paymentId).also(wallets::add)
    }

    /**
     * What the chain does when [amount] of [currency] arrives at [address] (with [paymentId] where the
     * currency needs one): the address's owner gets it in the main wallet as a completed deposit.
     */
    fun deposit(currency: String, address: String, amount: BigDecimal, paymentId: String? = null): Transaction = synchronized(lock) {
        val to = wallets.find(currency, address, paymentId) ?: throw IllegalArgumentException("No deposit address $address of $currency")
        require(amount.signum() > 0) { "The amount must be positive" }
        val balance = wallets.balance(to.owner, Wallets.MAIN, currency)
        balance.available = (balance.available + amount).norm()
        wallets.record(to.owner, "deposit", null, currency, amount, clock(), address)
    }

    /**
     * Sends [amount] of [currency] from [owner]'s main wallet to [address] on the chain (the fee
     * comes out of the amount); the address must be in the currency's format.
     */
    fun withdraw(owner: String, currency: String, amount: BigDecimal, address: String, paymentId: String?): Transaction = synchronized(lock) {
        val info = currencies[currency] ?: throw IllegalArgumentException("Unknown currency $currency")
        require(info.payoutEnabled) { "Withdrawals of $currency are paused" }
        require(addressFormats[currency]?.matches(address) == true) { "Invalid $currency address" }
        require(amount.signum() > 0 && amount.norm().scale() <= info.precisionPayout) { "Invalid amount" }
        require(amount > info.payoutFee) { "The amount must be above the fee of ${info.payoutFee.plain()} $currency" }
        val balance = wallets.balance(owner, Wallets.MAIN, currency)
        require(balance.available >= amount) { "Insufficient funds" }
        // Only the balance and the transaction record change here: nothing is sent on any chain,
        // as it would be in a real withdrawal.
        balance.available = (balance.available - amount).norm()
        wallets.record(owner, "withdraw", null, currency, amount, clock(), address)
    }

    /**
     * Moves [amount] of [currency] between two of [owner]'s accounts: [source] and [destination]
     * are "wallet" (the main wallet), "spot" or "derivatives".
     */
    fun transfer(owner: String, currency: String, amount: BigDecimal, source: String, destination: String): Transaction = synchronized(lock) {
        val from = ACCOUNTS[source] ?: throw IllegalArgumentException("Unknown account $source")
        val to = ACCOUNTS[destination] ?: throw IllegalArgumentException("Unknown account $destination")
        require(from != to) { "The accounts must differ" }
        require(currencies[currency]?.transferEnabled == true) { "$currency cannot be transferred" }
        require(amount.signum() > 0) { "The amount must be positive" }
        val balance = wallets.balance(owner, from, currency)
        require(balance.available >= amount) { "Insufficient funds" }
        balance.available = (balance.available - amount).norm()
        wallets.balance(owner, to, currency).let { it.available = (it.available + amount).norm() }
        fun side(wallet: String) = if (wallet == Wallets.MAIN) "bank" else wallet
        wallets.record(owner, "transfer", "${side(from)}_to_${side(to)}", currency, amount, clock())
    }

    private fun leg(from: String, to: String): BigDecimal? {
        markets.values.firstOrNull { it.info.type == "spot" && it.info.baseCurrency == from && it.info.quoteCurrency == to }
            ?.price()?.let { return it }
        return markets.values.firstOrNull { it.info.type == "spot" && it.info.baseCurrency == to && it.info.quoteCurrency == from }
            ?.price()?.let { BigDecimal.ONE.divide(it, RATE_SCALE, RoundingMode.HALF_EVEN) }
    }

    private fun Market.price(): BigDecimal? = trades.lastOrNull()?.price
        ?: asks.firstEntry()?.key?.let { ask -> bids.firstEntry()?.key?.let { (ask + it).divide(BigDecimal(2)) } }

    private fun market(symbol: String): Market =
        markets[symbol] ?: throw IllegalArgumentException("Unknown symbol $symbol")

    private fun rest(market: Market, side: String, price: BigDecimal, quantity: BigDecimal, owner: String?, now: Long,
                     id: Long = nextOrderId++): Resting {
        val resting = Resting(id, side, price.norm(), quantity.norm(), owner, now)
        val book = if (side == "buy") market.bids else market.asks
        book.getOrPut(resting.price) { ArrayDeque() }.addLast(resting)
        return resting
    }

    private fun fill(market: Market, trade: Trade, orderId: Long, taker: Boolean): Fill {
        val rate = if (taker) market.info.takeRate else market.info.makeRate
        return Fill(trade.id, orderId, trade.price, trade.quantity, (trade.price * trade.quantity * rate).norm(), taker, trade.timestamp)
    }

    /** Tells the listeners what changed since [before]: book levels, trades, candles, ticker, orders. */
    private fun publish(market: Market, before: Snapshot, now: Long, trades: List<Trade>, orders: List<Order>) {
        val asks = changedLevels(before.asks, levels(market.asks), ascending = true)
        val bids = changedLevels(before.bids, levels(market.bids), ascending = false)
        if (asks.isNotEmpty() || bids.isNotEmpty()) {
            market.sequence++
            emit(MarketEvent.BookChanged(market.symbol, asks, bids, now, market.sequence))
        }
        if (trades.isNotEmpty()) {
            emit(MarketEvent.TradesAdded(market.symbol, trades))
            for (period in Periods.all) {
                val start = Periods.bucketStart(period, now)
                val bucket = market.trades.filter { Periods.bucketStart(period, it.timestamp) == start }
                emit(MarketEvent.CandleChanged(market.symbol, period, candleOf(start, bucket)))
            }
        }
        val ticker = market.ticker(now)
        if (ticker.copy(timestamp = 0) != before.ticker.copy(timestamp = 0)) {
            emit(MarketEvent.TickerChanged(market.symbol, ticker))
        }
        orders.forEach { emit(MarketEvent.OrderChanged(market.symbol, it)) }
    }

    private fun emit(event: MarketEvent) {
        for (listener in listeners) {
            try {
                listener(event)
            } catch (e: RuntimeException) {
                Logger.getLogger(Exchange::class.java.name).log(Level.WARNING, "listener failed on $event", e)
            }
        }
    }

    private fun Market.snapshot(now: Long) = Snapshot(levels(asks), levels(bids), ticker(now))

    private fun Market.ticker(now: Long): Ticker {
        val window = trades.filter { it.timestamp > now - DAY }
        val last = trades.lastOrNull()?.price
        val open = window.firstOrNull()?.price ?: last
        val prices = window.map { it.price } + listOfNotNull(open)
        return Ticker(
            ask = asks.firstEntry()?.key, bid = bids.firstEntry()?.key, last = last, open = open,
            high = prices.maxOrNull(), low = prices.minOrNull(),
            volume = window.sumOf { it.quantity }.norm(),
            volumeQuote = window.sumOf { it.price * it.quantity }.norm(),
            timestamp = now
        )
    }

    private fun candleOf(start: Long, trades: List<Trade>) = Candle(
        timestamp = start, open = trades.first().price, close = trades.last().price,
        high = trades.maxOf { it.price }, low = trades.minOf { it.price },
        volume = trades.sumOf { it.quantity }.norm(), volumeQuote = trades.sumOf { it.price * it.quantity }.norm()
    )

    private fun levels(book: TreeMap<BigDecimal, ArrayDeque<Resting>>): List<PriceLevel> =
        book.map { (price, queue) -> PriceLevel(price, queue.sumOf { it.remaining }.norm()) }

    /** The levels whose total differs between [old] and [new], a vanished level with quantity 0. */
    private fun changedLevels(old: List<PriceLevel>, new: List<PriceLevel>, ascending: Boolean): List<PriceLevel> {
        val result = TreeMap<BigDecimal, BigDecimal>(if (ascending) naturalOrder() else reverseOrder())
        old.forEach { result[it.price] = BigDecimal.ZERO }
        new.forEach { result[it.price] = it.quantity }
        val oldTotals = TreeMap<BigDecimal, BigDecimal>().apply { old.forEach { put(it.price, it.quantity) } }
        return result.filter { (price, qty) -> oldTotals[price]?.compareTo(qty) != 0 }
            .map { (price, qty) -> PriceLevel(price, qty) }
    }

    /** One symbol's book and history. */
    private class Market(val symbol: String, val info: SymbolInfo) {
        val asks = TreeMap<BigDecimal, ArrayDeque<Resting>>()
        val bids = TreeMap<BigDecimal, ArrayDeque<Resting>>(reverseOrder())
        val trades = ArrayList<Trade>()
        var sequence = 1L
    }

    /** An order resting in a book. */
    private class Resting(
        val id: Long, val side: String, val price: BigDecimal, val quantity: BigDecimal,
        val owner: String?, val createdAt: Long
    ) {
        var remaining: BigDecimal = quantity

        fun toOrder(symbol: String, now: Long, fills: List<Fill>): Order {
            val filled = (quantity - remaining).norm()
            val status = when {
                remaining.signum() == 0 -> "filled"
                filled.signum() > 0 -> "partiallyFilled"
                else -> "new"
            }
            return Order(id, symbol, side, "limit", price, quantity, filled, status, owner, createdAt, now, fills)
        }
    }

    private class Snapshot(val asks: List<PriceLevel>, val bids: List<PriceLevel>, val ticker: Ticker)

    private companion object {
        const val DAY = 24 * 60 * 60_000L
        const val RATE_SCALE = 12
        /** The accounts as the transfer request names them. */
        val ACCOUNTS = mapOf("wallet" to Wallets.MAIN, "spot" to Wallets.SPOT, "derivatives" to Wallets.DERIVATIVES)
    }
}

/** The number without trailing zeros (340, not 3.4E+2), so that equal values also look and compare alike. */
internal fun BigDecimal.norm(): BigDecimal = stripTrailingZeros().let { if (it.scale() < 0) it.setScale(0) else it }

/** The number as the exchange's JSON writes it. */
internal fun BigDecimal.plain(): String = stripTrailingZeros().toPlainString()

internal fun BigDecimal.isMultipleOf(step: BigDecimal) = remainder(step).signum() == 0
