/*
 * Maps a status string to a constant, ignoring case; anything else is UNKNOWN.
 */
package mob.exchange.tech.conn.domain.models

enum class TransactionStatus {
    SUCCESS, FAILED, PENDING, UNKNOWN;

    companion object {
        fun map(status: String): TransactionStatus = values().find { it.name.equals(status, ignoreCase = true) } ?: UNKNOWN
    }
}
