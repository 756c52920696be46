/*
 * Supplies the single-position interactor as a Koin definition, drawing four repositories and two
 * other interactors from the scope by type. Because unrlPnlInteractor and riskInteractor are
 * themselves resolved here, their definitions must be registered in the scope when this one is
 * resolved.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.domain.interactors.trading.position.IPositionInteractor
import mob.exchange.tech.conn.domain.interactors.trading.position.PositionInteractor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object PositionInteractorDefinition : (Scope, DefinitionParameters) -> IPositionInteractor {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): IPositionInteractor {
        return PositionInteractor(
            repository = scope.get(),
            tickerRepository = scope.get(),
            commissionRepository = scope.get(),
            configRepository = scope.get(),
            unrlPnlInteractor = scope.get(),
            riskInteractor = scope.get()
        )
    }
}
