package mob.exchange.tech.conn.data.repository.margin

import mob.exchange.tech.conn.data.cache.trading.AccountsData
import mob.exchange.tech.conn.data.repository.symbol.ISymbolRepository

/**
 * Updates a spot pair's isolated margin account ("margin_account_update").
 */
class SetMarginAccountRepository(accounts: AccountsData, symbolRepository: ISymbolRepository) :
    SetDerivativesAccountRepository(accounts, symbolRepository, "margin_account_update")
