/*
 * Subtypes of a transaction, parsed from the server's string ignoring case. The helpers below let
 * callers test for one subtype without naming the constant.
 */
package mob.exchange.tech.conn.domain.models

enum class TransactionSubtype {
    INSTANT_EXCHANGE, CHAIN_SWITCH_FROM, CHAIN_SWITCH_TO,
    SPOT_TO_BANK, DERIVATIVES_TO_BANK, BANK_TO_SPOT, BANK_TO_DERIVATIVES, UNKNOWN;

    // A transfer's subtype names its direction; "bank" is the main account.
    fun isSpotToBank() = this == SPOT_TO_BANK
    fun isDerivativesToBank() = this == DERIVATIVES_TO_BANK
    fun isBankToSpot() = this == BANK_TO_SPOT
    fun isBankToDerivatives() = this == BANK_TO_DERIVATIVES

    // A conversion's two sides: the currency given and the one received.
    fun isChainSwitchFrom() = this == CHAIN_SWITCH_FROM
    fun isChainSwitchTo() = this == CHAIN_SWITCH_TO

    companion object {
        /**
         * A null or unlisted subtype maps to UNKNOWN, since no name equals null.
         */
        fun map(subtype: String?): TransactionSubtype = values().find { it.name.equals(subtype, ignoreCase = true) } ?: UNKNOWN
    }
}
