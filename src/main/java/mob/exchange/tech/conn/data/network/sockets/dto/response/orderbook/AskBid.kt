package mob.exchange.tech.conn.data.network.sockets.dto.response.orderbook

import java.math.BigDecimal

/**
 * One price level of an order book: the total quantity resting at [price].
 */
data class AskBid(val price: BigDecimal, val quantity: Double)
