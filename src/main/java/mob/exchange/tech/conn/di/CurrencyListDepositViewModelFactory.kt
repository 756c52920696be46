/*
 * Builds a CurrencyListViewModel over the currency-list interactor qualified by the DEPOSIT tag
 * instead of ALL.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.domain.interactors.currency.currency_list.ICurrencyListInteractor
import mob.exchange.tech.conn.ui.fragments.currency.select_currency.CurrencyListViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object CurrencyListDepositViewModelFactory
  : (Scope, DefinitionParameters) -> CurrencyListViewModel
{
  // Only the tag differs from the ALL factory, and the enum constant's name is the qualifier
  // string.
  override fun invoke(scope: Scope, parameters: DefinitionParameters) =
    CurrencyListViewModel(
      scope.get<ICurrencyListInteractor>(named(CurrencyListInteractorTag.DEPOSIT.name))
    )
}
