package mob.exchange.tech.conn.domain.models

/**
 * A pair a currency trades in: its [symbol] id and its [name] as shown, such as "BTC/USDT".
 */
data class ExchangePair(val symbol: String, val name: String)
