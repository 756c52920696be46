package mob.exchange.tech.conn.data.repository.markets

/**
 * The perpetual futures pairs.
 */
class FuturesMarketsRepository : SpotMarketsRepository(isFutures = true)
