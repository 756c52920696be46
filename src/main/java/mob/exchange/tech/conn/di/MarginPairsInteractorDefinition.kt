/*
 * Supplies the margin-pairs interactor as a Koin definition. Its one repository is resolved from
 * the scope by the type the constructor parameter declares, so an unqualified definition of that
 * type must be registered.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.domain.interactors.margin.select.IMarginPairsInteractor
import mob.exchange.tech.conn.domain.interactors.margin.select.MarginPairsInteractor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object MarginPairsInteractorDefinition : (Scope, DefinitionParameters) -> IMarginPairsInteractor {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): IMarginPairsInteractor {
        return MarginPairsInteractor(repository = scope.get())
    }
}
