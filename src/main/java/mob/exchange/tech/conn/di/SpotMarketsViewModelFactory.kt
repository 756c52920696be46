/*
 * Builds a spot MarketsViewModel from an interactor and a tab list, each resolved under its spot
 * tag, and the futures factory differs only in these tags.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.domain.interactors.markets.IMarketsInteractor
import mob.exchange.tech.conn.ui.fragments.markets.MarketsViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object SpotMarketsViewModelFactory
  : (Scope, DefinitionParameters) -> MarketsViewModel
{
  // The tab list's type comes from the constructor parameter, not from an explicit type argument.
  override fun invoke(scope: Scope, parameters: DefinitionParameters) =
    MarketsViewModel(
      scope.get<IMarketsInteractor>(named(MarketsInteractorTag.SPOT.tag)),
      // market tabs list registered under the spot tag
      scope.get(named(MarketTabsTag.SPOT.tag))
    )
}
