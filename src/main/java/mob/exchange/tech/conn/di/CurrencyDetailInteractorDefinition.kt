/*
 * Builds the currency detail interactor for Koin. It pulls the detail repository, the balance
 * repository and the rights-state scheduler out of the calling scope and passes them to
 * CurrencyDetailInteractor. The object is typed as a function of Scope and DefinitionParameters,
 * so it can be handed straight to a Koin definition.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.data.repository.currency.detail.ICurrencyBalanceRepository
import mob.exchange.tech.conn.data.repository.currency.detail.ICurrencyDetailRepository
import mob.exchange.tech.conn.data.shedulers.ApiRightsStateScheduler
import mob.exchange.tech.conn.domain.interactors.currency.detail.CurrencyDetailInteractor
import mob.exchange.tech.conn.domain.interactors.currency.detail.ICurrencyDetailInteractor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CurrencyDetailInteractorDefinition : Function2<Scope, DefinitionParameters, ICurrencyDetailInteractor> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ICurrencyDetailInteractor {
        // Lookups are by type. A missing binding makes Koin throw before any instance is built.
        val detailRepository = scope.get<ICurrencyDetailRepository>()
        val balanceRepository = scope.get<ICurrencyBalanceRepository>()
        val rightsStateScheduler = scope.get<ApiRightsStateScheduler>()

        // Each invocation creates a new interactor. How often Koin calls this depends on how the
        // definition is registered.
        return CurrencyDetailInteractor(
            detailRepository, balanceRepository, rightsStateScheduler
        )
    }
}
