/*
 * Builds a FilledOrdersViewModel whose one dependency is resolved from the Koin scope under a
 * qualifier named after the ReportPaginationTag.FILLED_ORDER constant.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.ui.fragments.reports.tabs.order.filled.FilledOrdersViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object FilledOrdersViewModelDefinition : Function2<Scope, DefinitionParameters, FilledOrdersViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FilledOrdersViewModel {
        // Using the enum constant's name means renaming FILLED_ORDER changes the qualifier looked
        // up here.
        return FilledOrdersViewModel(
            scope.get(qualifier = named(ReportPaginationTag.FILLED_ORDER.name))
        )
    }
}
