package mob.exchange.tech.conn.data.network.sockets.dto.response.trade

/**
 * A symbol's 24-hour ticker from the public stream. Prices are null while the book side or the
 * trade history they come from is empty.
 */
data class Ticker(
    val ask: Double? = null,
    val bid: Double? = null,
    val last: Double? = null,
    val open: Double? = null,
    val volume: Double = 0.0,
    val volumeQuote: Double = 0.0
)
