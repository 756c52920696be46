/*
 * Builds a margin buy/sell interactor for Koin that works on the futures margin balance, chosen by
 * the FUTURES qualifier of MarginBalanceTag, together with the ticker, commission and config
 * repositories from the scope.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.domain.models.margin.MarginBalance
import mob.exchange.tech.conn.data.repository.trading.balance.IBalanceRepository
import mob.exchange.tech.conn.data.repository.trading.commission.ICommissionRepository
import mob.exchange.tech.conn.data.repository.trading.config.IConfigRepository
import mob.exchange.tech.conn.data.repository.trading.ticker.ISymbolTickerRepository
import mob.exchange.tech.conn.domain.interactors.trading.buy_sell.IBuySellInteractor
import mob.exchange.tech.conn.domain.interactors.trading.buy_sell.MarginBuySellInteractor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * The symbol is the fixed literal "BTCUSDT", not read from the ignored definition parameters, so
 * every interactor this lambda creates receives that same symbol. It differs from the spot margin
 * definition only in the balance qualifier.
 */
@Suppress("ObjectPropertyName")
internal val MarginFuturesBalanceBuySellDefinition:
      (Scope, DefinitionParameters) -> IBuySellInteractor = { scope, _ ->
   MarginBuySellInteractor(
         scope.get<ISymbolTickerRepository>(),
         scope.get<ICommissionRepository>(),
         scope.get<IConfigRepository>(),
         scope.get<IBalanceRepository<MarginBalance>>(qualifier = named(MarginBalanceTag.FUTURES.tag)),
         "BTCUSDT"
   )
}
