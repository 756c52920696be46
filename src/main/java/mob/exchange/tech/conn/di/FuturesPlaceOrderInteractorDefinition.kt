/*
 * Supplies the futures variant of the order-placing interactor. It differs from the spot
 * definition only in the qualifier used to find its repository, and both return the same
 * PlaceOrderInteractor class.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.data.repository.trading.order.IPlaceOrderRepository
import mob.exchange.tech.conn.domain.interactors.trading.place_order.IPlaceOrderInteractor
import mob.exchange.tech.conn.domain.interactors.trading.place_order.PlaceOrderInteractor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

object FuturesPlaceOrderInteractorDefinition : (Scope, DefinitionParameters) -> IPlaceOrderInteractor {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): IPlaceOrderInteractor {
        // If nothing is registered under the futures tag, Koin throws here rather than falling
        // back to an unqualified definition.
        val repository: IPlaceOrderRepository = scope.get(named(PlaceOrderRepositoryTag.FUTURES.tag))

        return PlaceOrderInteractor(repository = repository)
    }
}
