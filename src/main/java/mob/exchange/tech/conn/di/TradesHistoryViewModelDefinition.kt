/*
 * Builds a TradesHistoryViewModel whose dependency is looked up under a qualifier named after the
 * ReportPaginationTag.TRADE constant, not by type alone.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.ui.fragments.reports.tabs.trade.TradesHistoryViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object TradesHistoryViewModelDefinition : Function2<Scope, DefinitionParameters, TradesHistoryViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): TradesHistoryViewModel {
        // Using the enum constant's name means renaming TRADE changes the qualifier looked up
        // here.
        return TradesHistoryViewModel(
            scope.get(qualifier = named(ReportPaginationTag.TRADE.name))
        )
    }
}
