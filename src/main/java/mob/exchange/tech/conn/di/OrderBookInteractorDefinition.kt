/*
 * Gives Koin a lambda that wraps the scope's order-book repository in an order-book interactor;
 * the definition parameters go unused, and a missing repository definition makes resolution throw.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.data.repository.orderbook.IOrderBookRepository
import mob.exchange.tech.conn.domain.interactors.orderbook.IOrderBookInteractor
import mob.exchange.tech.conn.domain.interactors.orderbook.OrderBookInteractor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal val OrderBookInteractorDefinition: (Scope, DefinitionParameters) -> IOrderBookInteractor =
   { scope, _ ->
      OrderBookInteractor(scope.get<IOrderBookRepository>())
   }
