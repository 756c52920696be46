/*
 * Tags that tell the spot and futures account balance repositories apart where both are injected.
 */
package mob.exchange.tech.conn.di

/**
 * Qualifiers of the account balance repositories; they differ from MarginBalanceTag's, as both
 * qualify IBalanceRepository.
 */
enum class BalanceTag(val tag: String) {
    SPOT("spotBalance"),
    FUTURES("futuresBalance")
}
