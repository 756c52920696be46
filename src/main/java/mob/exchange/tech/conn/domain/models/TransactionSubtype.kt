package mob.exchange.tech.conn.domain.models

enum class TransactionSubtype {
    INSTANT_EXCHANGE, CHAIN_SWITCH_FROM, CHAIN_SWITCH_TO, UNKNOWN;

    companion object {
        fun map(subtype: String?): TransactionSubtype = values().find { it.name.equals(subtype, ignoreCase = true) } ?: UNKNOWN
    }
}
