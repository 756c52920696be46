/*
 * Each constant carries the string passed to Koin's named() for its margin balance repository.
 */
package mob.exchange.tech.conn.di

/**
 * Qualifiers of the margin balance repositories; they differ from BalanceTag's, as both qualify
 * IBalanceRepository.
 */
enum class MarginBalanceTag(val tag: String) {
    SPOT("spotMarginBalance"),
    FUTURES("futuresMarginBalance")
}
