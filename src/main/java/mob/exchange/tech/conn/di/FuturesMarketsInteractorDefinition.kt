/*
 * Supplies the markets interactor for futures. It asks Koin for the markets repository registered
 * under the futures qualifier and wraps it in FuturesMarketsInteractor.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.data.repository.markets.IMarketsRepository
import mob.exchange.tech.conn.domain.interactors.markets.FuturesMarketsInteractor
import mob.exchange.tech.conn.domain.interactors.markets.IMarketsInteractor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object FuturesMarketsInteractorDefinition :
    Function2<Scope, DefinitionParameters, IMarketsInteractor> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): IMarketsInteractor {
        // The qualifier string is the enum constant's name, so it must match the name used when
        // that repository was registered. Renaming the constant changes the lookup key.
        val repository = scope.get<IMarketsRepository>(named(RepoMarketsTag.FUTURESREPO.name))
        return FuturesMarketsInteractor(repository)
    }
}
