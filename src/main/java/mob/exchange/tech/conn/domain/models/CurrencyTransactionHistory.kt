/*
 * Holds one currency transaction record and derives category flags from its type and subtype. The
 * flags can overlap, so one record may fall into several categories.
 */
package mob.exchange.tech.conn.domain.models

import java.util.Date

data class CurrencyTransactionHistory(
    val id: String,
    val currencyId: String,
    val currencyName: String,
    val address: String?,
    val amount: Double,
    val status: TransactionStatus,
    val type: TransactionType,
    val subtype:TransactionSubtype,
    val hash: String?,
    val createdAt: Date,
    val updatedAt: Date
) {

    val isTransfer: Boolean
        get() = type == TransactionType.TRANSFER


    val isDeposit: Boolean
        get() = type == TransactionType.DEPOSIT


    /**
     * Also true for a SWAP with the INSTANT_EXCHANGE subtype, not only for plain withdrawals.
     */
    val isWithdraw: Boolean
        get() = (type == TransactionType.WITHDRAW
                || (type == TransactionType.SWAP && (subtype == TransactionSubtype.INSTANT_EXCHANGE)))


    /**
     * Also true for WITHDRAW, so every withdrawal reports both isWithdraw and isConvert. Swaps
     * count here only with a chain-switch subtype.
     */
    val isConvert: Boolean
        get() = (type == TransactionType.WITHDRAW
                || (type == TransactionType.SWAP && (subtype == TransactionSubtype.CHAIN_SWITCH_FROM))
                || (type == TransactionType.SWAP && (subtype == TransactionSubtype.CHAIN_SWITCH_TO)))
}
