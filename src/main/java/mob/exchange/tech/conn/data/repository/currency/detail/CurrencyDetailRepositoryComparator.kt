/*
 * Orders pairs by 24-hour volume, largest first, and breaks ties by symbol.
 */
package mob.exchange.tech.conn.data.repository.currency.detail

import mob.exchange.tech.conn.domain.models.SymbolDTO

/**
 * The busiest pairs first (24 h volume in BTC), then by symbol.
 */
class CurrencyDetailRepositoryComparator : Comparator<SymbolDTO> {

    /**
     * For example, volume 5 sorts before volume 2, and two pairs of equal volume sort AETH before
     * BETH.
     */
    override fun compare(a: SymbolDTO, b: SymbolDTO): Int =
        compareByDescending<SymbolDTO> { it.volume }.thenBy { it.symbol }.compare(a, b)
}
