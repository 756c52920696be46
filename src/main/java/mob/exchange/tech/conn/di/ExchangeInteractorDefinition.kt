/*
 * Supplies Koin with a lambda that builds the exchange interactor from eight repositories resolved
 * in the given scope. Spot and futures variants of the margin-account and balance repositories
 * share one type, so named qualifiers from MarginAccountTag and BalanceTag pick between them.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.data.repository.currency.currency_list.ICurrencyListRepository
import mob.exchange.tech.conn.data.repository.reports.position.IPositionsRepository
import mob.exchange.tech.conn.data.repository.symbol.ISymbolRepository
import mob.exchange.tech.conn.data.network.rest.dto.BalanceResponse
import mob.exchange.tech.conn.data.repository.trading.balance.IBalanceRepository
import mob.exchange.tech.conn.data.repository.trading.margin_pair.IMarginAccountRepository
import mob.exchange.tech.conn.data.repository.trading.ticker.ISymbolTickerRepository
import mob.exchange.tech.conn.domain.interactors.trading.exchange.ExchangeInteractor
import mob.exchange.tech.conn.domain.interactors.trading.exchange.IExchangeInteractor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * The definition parameters are ignored, and any dependency with no matching definition makes Koin
 * throw when the lambda runs. The same-typed spot and futures arguments are positional, so
 * swapping their order still compiles but hands the interactor the wrong repository.
 */
@Suppress("ObjectPropertyName")
internal val ExchangeInteractorDefinition: (Scope, DefinitionParameters) -> IExchangeInteractor =
   { scope, _ ->
      ExchangeInteractor(
         scope.get<ISymbolTickerRepository>(),
         scope.get<IPositionsRepository>(),
         scope.get<IMarginAccountRepository>(qualifier = named(MarginAccountTag.SPOT.tag)),
         scope.get<IMarginAccountRepository>(qualifier = named(MarginAccountTag.FUTURES.tag)),
         scope.get<ISymbolRepository>(),
         scope.get<IBalanceRepository<BalanceResponse>>(qualifier = named(BalanceTag.SPOT.tag)),
         scope.get<IBalanceRepository<BalanceResponse>>(qualifier = named(BalanceTag.FUTURES.tag)),
         scope.get<ICurrencyListRepository>()
      )
   }
