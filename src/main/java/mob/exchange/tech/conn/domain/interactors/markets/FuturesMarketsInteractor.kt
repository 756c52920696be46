package mob.exchange.tech.conn.domain.interactors.markets

import mob.exchange.tech.conn.data.repository.markets.IMarketsRepository

/**
 * The futures lists: the same rules over the futures repository.
 */
class FuturesMarketsInteractor(repository: IMarketsRepository) : MarketsInteractor(repository)
