/*
 * Builds a TransferMarginViewModel for Koin, taking its one dependency from the scope by type and
 * ignoring the definition parameters.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.ui.fragments.margin.transfer.TransferMarginViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TransferMarginViewModelDefinition : Function2<Scope, DefinitionParameters, TransferMarginViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): TransferMarginViewModel {
        return TransferMarginViewModel(
            scope.get(),
        )
    }
}
