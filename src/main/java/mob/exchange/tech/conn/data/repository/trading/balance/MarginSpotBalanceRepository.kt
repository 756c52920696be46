package mob.exchange.tech.conn.data.repository.trading.balance

import mob.exchange.tech.conn.data.cache.trading.TradingData

/** The spot margin accounts. */
class MarginSpotBalanceRepository : MarginBalanceRepository(TradingData.marginAccountsData)
