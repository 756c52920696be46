package mob.exchange.tech.conn.data.network.sockets.dto.response.trade

/**
 * A public trade of the trades channel; [side] is the taker's ("buy" or "sell"), [timestamp] in
 * epoch ms. Price and quantity stay as the exchange wrote them.
 */
data class Trade(
    val id: Long = 0,
    val price: String = "",
    val quantity: String = "",
    val side: String = "",
    val timestamp: Long = 0
)
