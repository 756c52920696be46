/*
 * Builds a SelectMarginViewModel for Koin, taking its IMarginPairsInteractor from the scope by
 * type with no qualifier.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.domain.interactors.margin.select.IMarginPairsInteractor
import mob.exchange.tech.conn.ui.fragments.margin.select_margin.SelectMarginViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SelectMarginViewModelFactory
  : (Scope, DefinitionParameters) -> SelectMarginViewModel
{
  // Each invocation constructs a new view model.
  override fun invoke(scope: Scope, parameters: DefinitionParameters) =
    SelectMarginViewModel(scope.get<IMarginPairsInteractor>())
}
