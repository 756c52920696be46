/*
 * Turns symbols into pairs named base/quote, such as BTC/USDT, keeping their order.
 */
package mob.exchange.tech.conn.mappers

import mob.exchange.tech.conn.domain.models.ExchangePair
import mob.exchange.tech.conn.domain.models.SymbolDTO

class SymbolDtoExchangePairMapper : BaseMapper<List<SymbolDTO>, List<ExchangePair>> {

    override fun map(from: List<SymbolDTO>): List<ExchangePair> =
        from.map { ExchangePair(it.symbol, "${it.baseCurrencyName}/${it.quoteCurrencyName}") }
}
