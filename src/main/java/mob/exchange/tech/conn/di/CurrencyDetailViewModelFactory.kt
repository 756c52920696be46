/*
 * Builds a CurrencyDetailViewModel for Koin, taking its ICurrencyDetailInteractor from the scope
 * passed in.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.domain.interactors.currency.detail.ICurrencyDetailInteractor
import mob.exchange.tech.conn.ui.fragments.currency.detail.CurrencyDetailViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CurrencyDetailViewModelFactory
  : (Scope, DefinitionParameters) -> CurrencyDetailViewModel
{
  // The interactor is looked up by type with no qualifier, so it must be registered without a
  // name.
  override fun invoke(scope: Scope, parameters: DefinitionParameters) =
    CurrencyDetailViewModel(scope.get<ICurrencyDetailInteractor>())
}
