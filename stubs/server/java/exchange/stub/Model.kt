// Stand-in for the exchange's REST and WebSocket server, used by the app's start command and tests;
// runs on 127.0.0.1 inside the JVM. This file: the data file's model and the values the exchange
// hands out (orders, fills, trades, tickers, candles, book levels, market events).
package exchange.stub

import com.google.gson.TypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.LazilyParsedNumber
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.math.BigDecimal
import java.time.Instant
import java.time.ZoneOffset
import kotlin.random.Random

/**
 * What the exchange starts with: its currencies, its symbols and, per symbol, the seed liquidity
 * and trade history. Every property has a default so that Gson can build it with the no-argument
 * constructor Kotlin then generates.
 */
data class ExchangeData(
    val currencies: Map<String, CurrencyInfo> = emptyMap(),
    @SerializedName("address_formats") val addressFormats: Map<String, AddressFormat> = emptyMap(),
    val symbols: Map<String, SymbolInfo> = emptyMap(),
    val seeds: Map<String, Seed> = emptyMap(),
    @SerializedName("futures_config") val futuresConfig: Map<String, FuturesConfig> = emptyMap()
) {
    /** Checks that the symbols, currencies and seeds refer to each other consistently. */
    fun validate(): ExchangeData {
        currencies.forEach { (id, c) -> require(c.sameAs == null || c.sameAs in currencies) { "$id: unknown same_as ${c.sameAs}" } }
        addressFormats.keys.forEach { require(it in currencies) { "address format of unknown currency $it" } }
        symbols.forEach { (id, s) ->
            listOf(s.baseCurrency, s.quoteCurrency, s.feeCurrency).forEach {
                require(it in currencies) { "$id: unknown currency $it" }
            }
            require((s.type == "futures") == id.endsWith("_PERP")) { "$id: type ${s.type} does not fit the id" }
            require(s.quantityIncrement.signum() > 0 && s.tickSize.signum() > 0) { "$id: bad increments" }
        }
        seeds.forEach { (id, seed) ->
            val s = symbols[id] ?: throw IllegalArgumentException("seed for unknown symbol $id")
            (seed.asks + seed.bids).forEach { (price, quantity) ->
                require(price.isMultipleOf(s.tickSize) && quantity.isMultipleOf(s.quantityIncrement)) { "$id: bad seed level $price" }
            }
        }
        return this
    }

    companion object {
        /** Reads and validates the data file from the classpath (`/exchange-data.json` by default). */
        fun load(resource: String = "/exchange-data.json"): ExchangeData {
            val stream = ExchangeData::class.java.getResourceAsStream(resource)
                ?: throw IllegalStateException("$resource is not on the classpath")
            return stream.reader(Charsets.UTF_8).use { parse(it.readText()) }
        }

        /** Parses and validates the data file's text. */
        fun parse(json: String): ExchangeData = Json.gson.fromJson(json, ExchangeData::class.java).validate()
    }
}

/** One symbol as `GET /api/3/public/symbol` shows it. */
data class SymbolInfo(
    @SerializedName("type") val type: String = "spot",
    @SerializedName("base_currency") val baseCurrency: String = "",
    @SerializedName("quote_currency") val quoteCurrency: String = "",
    @SerializedName("quantity_increment") val quantityIncrement: BigDecimal = BigDecimal.ONE,
    @SerializedName("tick_size") val tickSize: BigDecimal = BigDecimal.ONE,
    @SerializedName("take_rate") val takeRate: BigDecimal = BigDecimal.ZERO,
    @SerializedName("make_rate") val makeRate: BigDecimal = BigDecimal.ZERO,
    @SerializedName("fee_currency") val feeCurrency: String = "",
    @SerializedName("margin_trading") val marginTrading: Boolean = false,
    @SerializedName("max_initial_leverage") val maxInitialLeverage: BigDecimal? = null
)

/** One currency as `GET /api/3/public/currency` shows it. */
data class CurrencyInfo(
    @SerializedName("full_name") val fullName: String = "",
    @SerializedName("payin_enabled") val payinEnabled: Boolean = false,
    @SerializedName("payout_enabled") val payoutEnabled: Boolean = false,
    @SerializedName("transfer_enabled") val transferEnabled: Boolean = false,
    @SerializedName("crypto") val crypto: Boolean = true,
    @SerializedName("payout_fee") @JsonAdapter(NumberJson::class) val payoutFee: BigDecimal = BigDecimal.ZERO,
    @SerializedName("precision_payout") val precisionPayout: Int = 8,
    @SerializedName("precision_transfer") val precisionTransfer: Int = 8,
    @SerializedName("payin_payment_id") val payinPaymentId: Boolean = false,
    @SerializedName("payout_is_payment_id") val payoutIsPaymentId: Boolean = false,
    @SerializedName("crypto_payment_id_name") val cryptoPaymentIdName: String? = null,
    @SerializedName("payin_confirmations") val payinConfirmations: Int = 0,
    @SerializedName("qr_prefix") val qrPrefix: String? = null,
    @SerializedName("sign") val sign: String? = null,
    @SerializedName("delisted") val delisted: Boolean = false,
    @SerializedName("account_top_order") val accountTopOrder: Int? = null,
    /** The currency this one is another chain's issue of (USDTRX of USDT); the two convert 1:1. */
    @SerializedName("same_as") val sameAs: String? = null
)

/** How a currency's addresses look: [prefix], then characters of [alphabet] up to [length] in all. */
data class AddressFormat(val prefix: String = "", val length: Int = 0, val alphabet: String = "") {
    fun matches(address: String) =
        address.length == length && address.startsWith(prefix) && address.substring(prefix.length).all { it in alphabet }

    fun generate(random: Random): String = prefix + (prefix.length until length).map { alphabet[random.nextInt(alphabet.length)] }.joinToString("")
}

/** Reads a decimal from a JSON number or string; writes it as a plain JSON number (0.00000001, not 1E-8). */
internal class NumberJson : TypeAdapter<BigDecimal>() {
    override fun read(reader: JsonReader): BigDecimal = BigDecimal(reader.nextString())

    override fun write(writer: JsonWriter, value: BigDecimal) {
        writer.value(LazilyParsedNumber(value.plain()))
    }
}

/** A symbol's seed: resting levels `[price, quantity]` and past trades. */
data class Seed(
    val asks: List<List<BigDecimal>> = emptyList(),
    val bids: List<List<BigDecimal>> = emptyList(),
    val trades: List<SeedTrade> = emptyList()
)

/** A trade of the seed history, [minutesAgo] minutes before the exchange was created. */
data class SeedTrade(
    val price: BigDecimal = BigDecimal.ZERO,
    val quantity: BigDecimal = BigDecimal.ZERO,
    val side: String = "buy",
    @SerializedName("minutes_ago") val minutesAgo: Long = 0
)

/** A public trade; [side] is the taker's side. */
data class Trade(val id: Long, val price: BigDecimal, val quantity: BigDecimal, val side: String, val timestamp: Long)

/** One side of one trade as seen by one order; [fee] is in the symbol's fee currency. */
data class Fill(
    val tradeId: Long, val orderId: Long, val price: BigDecimal, val quantity: BigDecimal,
    val fee: BigDecimal, val taker: Boolean, val timestamp: Long
)

/**
 * An order's state at one moment. [price] is null for a market order; [fills] are the fills of
 * the operation that produced this value (all of them for a new order, one for a maker that was
 * hit). [status] is one of new, partiallyFilled, filled, canceled, expired.
 */
data class Order(
    val id: Long, val symbol: String, val side: String, val type: String, val price: BigDecimal?,
    val quantity: BigDecimal, val quantityFilled: BigDecimal, val status: String, val owner: String?,
    val createdAt: Long, val updatedAt: Long, val fills: List<Fill> = emptyList()
)

/** A computed 24-hour ticker; null prices mean no such side or no trades. */
data class Ticker(
    val ask: BigDecimal?, val bid: BigDecimal?, val last: BigDecimal?, val open: BigDecimal?,
    val high: BigDecimal?, val low: BigDecimal?, val volume: BigDecimal, val volumeQuote: BigDecimal,
    val timestamp: Long
)

/** One candle; [timestamp] is the start of its bucket. */
data class Candle(
    val timestamp: Long, val open: BigDecimal, val close: BigDecimal, val high: BigDecimal,
    val low: BigDecimal, val volume: BigDecimal, val volumeQuote: BigDecimal
)

/** A price level: the total resting quantity at [price] ("0" in an update: the level is gone). */
data class PriceLevel(val price: BigDecimal, val quantity: BigDecimal)

/** The aggregated book: asks ascending, bids descending. */
data class OrderBook(val asks: List<PriceLevel>, val bids: List<PriceLevel>, val timestamp: Long, val sequence: Long)

/** What the exchange tells its listeners; each is sent while the exchange's lock is held. */
sealed class MarketEvent {
    abstract val symbol: String

    /** Only the changed levels; [sequence] is the book's sequence after the change. */
    data class BookChanged(
        override val symbol: String, val asks: List<PriceLevel>, val bids: List<PriceLevel>,
        val timestamp: Long, val sequence: Long
    ) : MarketEvent()

    /** Trades of one operation, oldest first. */
    data class TradesAdded(override val symbol: String, val trades: List<Trade>) : MarketEvent()

    /** The ticker after a trade or a change of best bid or ask. */
    data class TickerChanged(override val symbol: String, val ticker: Ticker) : MarketEvent()

    /** The candle of [period] whose bucket new trades changed. */
    data class CandleChanged(override val symbol: String, val period: String, val candle: Candle) : MarketEvent()

    /** An order was placed, filled (with its new fills), or canceled. */
    data class OrderChanged(override val symbol: String, val order: Order) : MarketEvent()
}

/** Candle periods and their UTC buckets. */
object Periods {
    val all = listOf("M1", "M3", "M5", "M15", "M30", "H1", "H4", "D1", "D7", "1M")
    private const val MINUTE = 60_000L
    private val lengths = mapOf(
        "M1" to MINUTE, "M3" to 3 * MINUTE, "M5" to 5 * MINUTE, "M15" to 15 * MINUTE, "M30" to 30 * MINUTE,
        "H1" to 60 * MINUTE, "H4" to 240 * MINUTE, "D1" to 1440 * MINUTE, "D7" to 7 * 1440 * MINUTE
    )

    /** Start (epoch ms) of the bucket of [period] that holds [time]. */
    fun bucketStart(period: String, time: Long): Long {
        if (period == "1M") {
            val date = Instant.ofEpochMilli(time).atOffset(ZoneOffset.UTC).toLocalDate().withDayOfMonth(1)
            return date.atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli()
        }
        val length = lengths[period] ?: throw IllegalArgumentException("Unknown period $period")
        return Math.floorDiv(time, length) * length
    }
}
