package mob.exchange.tech.conn.data.repository.trading.margin_pair

import mob.exchange.tech.conn.data.cache.trading.TradingData

/**
 * The accounts of perpetual futures.
 */
class FuturesMarginAccountRepository : SpotMarginAccountRepository(TradingData.futuresAccountsData)
