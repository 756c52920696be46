/*
 * Builds a futures MarketsViewModel from an interactor and a tab list, each resolved under its
 * futures tag.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.domain.interactors.markets.IMarketsInteractor
import mob.exchange.tech.conn.ui.fragments.markets.MarketsViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object FuturesMarketsViewModelFactory
  : (Scope, DefinitionParameters) -> MarketsViewModel
{
  // Qualifiers come from each enum's tag property, and the tab list's type is inferred from the
  // constructor parameter.
  override fun invoke(scope: Scope, parameters: DefinitionParameters) =
    MarketsViewModel(
      scope.get<IMarketsInteractor>(named(MarketsInteractorTag.FUTURES.tag)),
      // market tabs list registered under the futures tag
      scope.get(named(MarketTabsTag.FUTURES.tag))
    )
}
