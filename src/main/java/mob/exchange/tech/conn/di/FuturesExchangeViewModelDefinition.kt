/*
 * Builds a FuturesExchangeViewModel, filling all six of its constructor arguments from the Koin
 * scope by type alone, with no qualifiers and no definition parameters.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.ui.fragments.trades.futures.FuturesExchangeViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FuturesExchangeViewModelDefinition : Function2<Scope, DefinitionParameters, FuturesExchangeViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FuturesExchangeViewModel {
        // Each get() infers its type from the constructor parameter in that position, so changing
        // a parameter type changes which binding is resolved.
        return FuturesExchangeViewModel(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
        )
    }
}
