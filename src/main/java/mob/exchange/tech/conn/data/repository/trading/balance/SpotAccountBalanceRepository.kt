package mob.exchange.tech.conn.data.repository.trading.balance

import mob.exchange.tech.conn.data.cache.RXCache

/** The spot trading account. */
class SpotAccountBalanceRepository :
    AccountBalanceRepository(RXCache::getTradingBalance, RXCache.onTradingBalanceSnapshot)
