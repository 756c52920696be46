/*
 * Parses a type string ignoring case; an unlisted one is UNKNOWN.
 */
package mob.exchange.tech.conn.domain.models

enum class TransactionType {
    DEPOSIT, WITHDRAW, TRANSFER, SWAP, UNKNOWN;

    companion object {
        fun map(type: String): TransactionType = values().find { it.name.equals(type, ignoreCase = true) } ?: UNKNOWN
    }
}
