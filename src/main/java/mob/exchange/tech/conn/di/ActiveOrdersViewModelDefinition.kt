/*
 * Builds an ActiveOrdersViewModel for Koin by resolving its single constructor dependency from the
 * given scope by type, ignoring any definition parameters passed in.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.ui.fragments.reports.tabs.order.active.ActiveOrdersViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ActiveOrdersViewModelDefinition : Function2<Scope, DefinitionParameters, ActiveOrdersViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ActiveOrdersViewModel {
        return ActiveOrdersViewModel(
            scope.get(),
        )
    }
}
