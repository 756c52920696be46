/*
 * Supplies the spot-market markets interactor. It resolves the markets repository registered under
 * the spot qualifier and wraps it in MarketsInteractor.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.data.repository.markets.IMarketsRepository
import mob.exchange.tech.conn.domain.interactors.markets.IMarketsInteractor
import mob.exchange.tech.conn.domain.interactors.markets.MarketsInteractor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object MarketsInteractorDefinition : Function2<Scope, DefinitionParameters, IMarketsInteractor> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): IMarketsInteractor {
        // The qualifier comes from the enum constant name. If the wrong tag were used, this lookup
        // would return the futures repository with no type error.
        val repository = scope.get<IMarketsRepository>(named(RepoMarketsTag.SPOTREPO.name))
        return MarketsInteractor(repository)
    }
}
