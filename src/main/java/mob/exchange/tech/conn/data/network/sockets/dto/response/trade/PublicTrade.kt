package mob.exchange.tech.conn.data.network.sockets.dto.response.trade

/**
 * A trade of the public stream; [side] is the taker's side.
 */
data class PublicTrade(
    val id: Long = 0,
    val price: String = "0",
    val quantity: String = "0",
    val side: String = "buy",
    val timestamp: Long = 0
)
