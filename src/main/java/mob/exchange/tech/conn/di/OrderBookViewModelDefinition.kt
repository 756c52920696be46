/*
 * Koin definition for OrderBookViewModel that, besides a scope lookup, needs a caller-supplied
 * limit to build its own OrderBookMapper.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.domain.interactors.orderbook.IOrderBookInteractor
import mob.exchange.tech.conn.mappers.orderbook.OrderBookMapper
import mob.exchange.tech.conn.ui.fragments.orderbook.OrderBookViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object OrderBookViewModelDefinition : Function2<Scope, DefinitionParameters, OrderBookViewModel> {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): OrderBookViewModel {
        // The limit is the first definition parameter, read as an Int; for example,
        // parametersOf(20) gives a limit of 20.
        val limit: Int = parameters.component1()

        val interactor = scope.get<IOrderBookInteractor>()

        // A fresh mapper is made for each view model, so each one can carry a different limit.
        val mapper = OrderBookMapper(limit)

        return OrderBookViewModel(interactor, mapper)
    }
}
