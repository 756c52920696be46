/*
 * Builds a PositionsViewModel from three scope lookups, each typed by the matching constructor
 * parameter, and any parameters passed at creation are ignored.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.ui.fragments.reports.tabs.position.PositionsViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PositionsViewModelDefinition : Function2<Scope, DefinitionParameters, PositionsViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): PositionsViewModel {
        return PositionsViewModel(
            scope.get(),
            scope.get(),
            scope.get()
        )
    }
}
