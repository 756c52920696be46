package mob.exchange.tech.conn.domain.models.account

/**
 * One currency's funds in each account: main, spot trading and derivatives (the latter two with
 * the margin their positions hold).
 */
data class CurrencyBalances(val currency: String, val main: String, val spot: String, val derivatives: String)
