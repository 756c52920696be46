/*
 * Builds the spot buy/sell interactor for Koin from the ticker, commission and config repositories
 * plus the spot balance repository, which is typed on BalanceResponse rather than on MarginBalance
 * as in the margin definitions.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.data.network.rest.dto.BalanceResponse
import mob.exchange.tech.conn.data.repository.trading.balance.IBalanceRepository
import mob.exchange.tech.conn.data.repository.trading.commission.ICommissionRepository
import mob.exchange.tech.conn.data.repository.trading.config.IConfigRepository
import mob.exchange.tech.conn.data.repository.trading.ticker.ISymbolTickerRepository
import mob.exchange.tech.conn.domain.interactors.trading.buy_sell.IBuySellInteractor
import mob.exchange.tech.conn.domain.interactors.trading.buy_sell.SpotBuySellInteractor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * The symbol is passed by name as the literal "BTCUSDT", the same value the margin definitions
 * pass positionally. The BalanceTag.SPOT qualifier selects the same spot balance definition that
 * the exchange interactor receives.
 */
internal val SpotBuySellDefinition: (Scope, DefinitionParameters) -> IBuySellInteractor =
   { scope, _ ->
      SpotBuySellInteractor(
         scope.get<ISymbolTickerRepository>(),
         scope.get<ICommissionRepository>(),
         scope.get<IConfigRepository>(),
         scope.get<IBalanceRepository<BalanceResponse>>(qualifier = named(BalanceTag.SPOT.tag)),
         symbol = "BTCUSDT"
      )
   }
