/*
 * Converts transaction history responses one-for-one into domain records, filling defaults for
 * missing fields and mapping status, type and subtype through their own map functions.
 */
package mob.exchange.tech.conn.mappers

import mob.exchange.tech.conn.data.network.rest.dto.TransactionHistoryResponse
import mob.exchange.tech.conn.domain.common.CurrencyMapper
import mob.exchange.tech.conn.domain.models.CurrencyTransactionHistory
import mob.exchange.tech.conn.domain.models.TransactionStatus
import mob.exchange.tech.conn.domain.models.TransactionSubtype
import mob.exchange.tech.conn.domain.models.TransactionType

class TransactionHistoryMapper : BaseMapper<List<TransactionHistoryResponse>, List<CurrencyTransactionHistory>> {

    override fun map(from: List<TransactionHistoryResponse>): List<CurrencyTransactionHistory> {
        return from.map {
            // A null currencyId gives empty strings for both id and name and skips CurrencyMapper.
            // A null amount becomes 0.0, and hash stays null when native is absent.
            CurrencyTransactionHistory(
                id = it.id,
                currencyId = it.currencyId ?: "",
                currencyName = it.currencyId?.let { id -> CurrencyMapper.map(id) } ?: "",
                amount = it.amount ?: 0.0,
                address = it.address,
                status = TransactionStatus.map(it.status),
                type = TransactionType.map(it.type),
                subtype = TransactionSubtype.map(it.subtype),
                hash = it.native?.hash,
                createdAt = it.createdAt,
                updatedAt = it.updatedAt,
            )
        }
    }
}
