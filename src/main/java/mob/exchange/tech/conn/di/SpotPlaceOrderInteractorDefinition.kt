/*
 * Supplies the spot variant of the order-placing interactor. It mirrors the futures definition
 * except for the qualifier used to fetch its repository, so both markets share
 * PlaceOrderInteractor logic.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.data.repository.trading.order.IPlaceOrderRepository
import mob.exchange.tech.conn.domain.interactors.trading.place_order.IPlaceOrderInteractor
import mob.exchange.tech.conn.domain.interactors.trading.place_order.PlaceOrderInteractor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

object SpotPlaceOrderInteractorDefinition : (Scope, DefinitionParameters) -> IPlaceOrderInteractor {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): IPlaceOrderInteractor {
        // The repository type is the same for both markets, so this tag alone decides that spot
        // orders go to the spot repository.
        val repository: IPlaceOrderRepository = scope.get(named(PlaceOrderRepositoryTag.SPOT.tag))

        return PlaceOrderInteractor(repository = repository)
    }
}
