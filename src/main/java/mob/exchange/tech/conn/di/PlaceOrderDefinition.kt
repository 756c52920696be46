/*
 * Builds the place-order interactor for Koin around one place-order repository resolved from the
 * scope by qualifier.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.data.repository.trading.order.IPlaceOrderRepository
import mob.exchange.tech.conn.domain.interactors.trading.place_order.IPlaceOrderInteractor
import mob.exchange.tech.conn.domain.interactors.trading.place_order.PlaceOrderInteractor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * The interactor receives only the repository registered under the MARGIN tag of
 * PlaceOrderRepositoryTag; any other place-order repository in the scope is not reached from this
 * definition.
 */
@Suppress("ObjectPropertyName")
internal val PlaceOrderDefinition: (Scope, DefinitionParameters) -> IPlaceOrderInteractor = { scope, _ ->
   PlaceOrderInteractor(
         scope.get<IPlaceOrderRepository>(qualifier = named(PlaceOrderRepositoryTag.MARGIN.tag))
   )
}
