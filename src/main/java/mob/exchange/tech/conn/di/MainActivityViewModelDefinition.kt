/*
 * Builds the MainActivityViewModel from two dependencies resolved by type from the Koin scope, and
 * the definition parameters are not used.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.ui.MainActivityViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MainActivityViewModelDefinition : Function2<Scope, DefinitionParameters, MainActivityViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): MainActivityViewModel {
        return MainActivityViewModel(
            scope.get(),
            scope.get()
        )
    }
}
