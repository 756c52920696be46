/*
 * Builds a CurrencyListViewModel over the currency-list interactor qualified by the ALL tag.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.domain.interactors.currency.currency_list.ICurrencyListInteractor
import mob.exchange.tech.conn.ui.fragments.currency.select_currency.CurrencyListViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object CurrencyListAllViewModelFactory
  : (Scope, DefinitionParameters) -> CurrencyListViewModel
{
  // The qualifier is the enum constant's name string, so it must match the name used when the
  // interactor was registered.
  override fun invoke(scope: Scope, parameters: DefinitionParameters) =
    CurrencyListViewModel(
      scope.get<ICurrencyListInteractor>(named(CurrencyListInteractorTag.ALL.name))
    )
}
