package mob.exchange.tech.conn.data.shedulers

/**
 * The estimated worth of all the account's funds in BTC and in USDT.
 */
data class EstimateBalance(val btc: String, val usdt: String)
