package mob.exchange.tech.conn.data.network.sockets.dto.response.candle

/**
 * One candle of the public candles channel; [timestamp] (epoch ms) is the start of its period.
 */
data class Candle(
    val timestamp: Long = 0,
    val open: Double = 0.0,
    val close: Double = 0.0,
    val high: Double = 0.0,
    val low: Double = 0.0,
    val volume: Double = 0.0,
    val volumeQuote: Double = 0.0
)
