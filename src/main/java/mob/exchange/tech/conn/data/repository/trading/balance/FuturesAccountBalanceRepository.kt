package mob.exchange.tech.conn.data.repository.trading.balance

import mob.exchange.tech.conn.data.cache.RXCache

/** The derivatives account. */
class FuturesAccountBalanceRepository :
    AccountBalanceRepository(RXCache::getDerivativesBalance, RXCache.onDerivativesBalanceSnapshot)
