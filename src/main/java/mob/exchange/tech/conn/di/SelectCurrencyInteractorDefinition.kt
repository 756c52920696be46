/*
 * Builds a currency-list interactor for currency selection from the currency list repository
 * resolved in the calling scope.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.data.repository.currency.currency_list.ICurrencyListRepository
import mob.exchange.tech.conn.domain.interactors.currency.currency_list.ICurrencyListInteractor
import mob.exchange.tech.conn.domain.interactors.currency.currency_list.SelectCurrencyInteractor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The function type here is the same Function2 that the other definitions spell out explicitly.
 */
internal object SelectCurrencyInteractorDefinition : (Scope, DefinitionParameters) -> ICurrencyListInteractor {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ICurrencyListInteractor {
        val repository = scope.get<ICurrencyListRepository>()
        // The deposit definition returns the same interface type, so Koin needs a distinct
        // qualifier to tell the two apart.
        return SelectCurrencyInteractor(repository)
    }
}
