/*
 * Supplies the positions-list interactor for reports. It asks the scope for the same six
 * dependency kinds as the single-position definition: the positions, ticker, commission and config
 * repositories plus unrlPnlInteractor and riskInteractor. All six are taken by type alone, with no
 * qualifier.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.domain.interactors.reports.position.IPositionsListInteractor
import mob.exchange.tech.conn.domain.interactors.reports.position.PositionsListInteractor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object PositionsListInteractorDefinition : (Scope, DefinitionParameters) -> IPositionsListInteractor {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): IPositionsListInteractor {
        return PositionsListInteractor(
            positionsRepository = scope.get(),
            tickerRepository = scope.get(),
            commissionRepository = scope.get(),
            configRepository = scope.get(),
            unrlPnlInteractor = scope.get(),
            riskInteractor = scope.get()
        )
    }
}
