/*
 * Builds the deposit variant of the currency-list interactor, wrapping the same currency list
 * repository type in SelectDepositCurrencyInteractor.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.data.repository.currency.currency_list.ICurrencyListRepository
import mob.exchange.tech.conn.domain.interactors.currency.currency_list.ICurrencyListInteractor
import mob.exchange.tech.conn.domain.interactors.currency.currency_list.SelectDepositCurrencyInteractor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SelectDepositCurrencyInteractorDefinition : (Scope, DefinitionParameters) -> ICurrencyListInteractor {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ICurrencyListInteractor {
        val repository = scope.get<ICurrencyListRepository>()
        // The return type shares ICurrencyListInteractor with the plain selection definition.
        // Callers get this variant only if their lookup selects this specific registration.
        return SelectDepositCurrencyInteractor(repository)
    }
}
