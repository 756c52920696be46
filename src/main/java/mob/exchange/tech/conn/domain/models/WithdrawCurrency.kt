/*
 * A currency offered for withdrawal, with its names and its available amount as text.
 */
package mob.exchange.tech.conn.domain.models

data class WithdrawCurrency(
    val id: String,
    val shortName: String,
    val fullName: String,
    val available: String
)
