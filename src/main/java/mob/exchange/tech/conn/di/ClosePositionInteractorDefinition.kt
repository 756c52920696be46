/*
 * Supplies the close-position interactor as a Koin definition: each call takes the symbol, fee and
 * positions repositories from the scope by type alone, with no qualifier, and wraps them in a new
 * ClosePositionInteractor.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.domain.interactors.trading.position.ClosePositionInteractor
import mob.exchange.tech.conn.domain.interactors.trading.position.IClosePositionInteractor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ClosePositionInteractorDefinition : (Scope, DefinitionParameters) -> IClosePositionInteractor {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): IClosePositionInteractor {
        return ClosePositionInteractor(
            symbolRepository = scope.get(),
            feeRepository = scope.get(),
            positionsRepository = scope.get()
        )
    }
}
