/*
 * Builds a MarginPositionViewModel by resolving its two constructor arguments from the Koin scope
 * by their inferred types, so callers cannot supply either argument through the definition
 * parameters.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.ui.fragments.trades.margin.position.MarginPositionViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MarginPositionViewModelDefinition : Function2<Scope, DefinitionParameters, MarginPositionViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): MarginPositionViewModel {
        return MarginPositionViewModel(
            scope.get(),
            scope.get(),
        )
    }
}
