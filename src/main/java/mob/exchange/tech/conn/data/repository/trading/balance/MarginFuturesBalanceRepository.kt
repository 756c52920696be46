package mob.exchange.tech.conn.data.repository.trading.balance

import mob.exchange.tech.conn.data.cache.trading.TradingData

/** The futures accounts. */
class MarginFuturesBalanceRepository : MarginBalanceRepository(TradingData.futuresAccountsData)
