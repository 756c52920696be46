package mob.exchange.tech.conn.domain.models.margin

/**
 * A pair's margin account: its margin balance and leverage as text.
 */
data class MarginPair(
    val symbolId: String,
    val baseCurrency: String,
    val quoteCurrency: String,
    val marginBalance: String,
    val leverage: String
)
