package mob.exchange.tech.conn.domain.models.margin

/**
 * A pair's margin account: its margin balance and leverage as text.
 */
data class MarginPair(
    val symbolId: String,
    val baseCurrencyName: String,
    val quoteCurrencyName: String,
    val marginBalance: String,
    val leverage: String
)
