/*
 * Builds a SettingsViewModel from the ISessionInteractor resolved by type from the given scope,
 * matching the shape Koin expects of a definition.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.domain.interactors.auth.session.ISessionInteractor
import mob.exchange.tech.conn.ui.fragments.home.view.settings.SettingsViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SettingsViewModelFactory
  : (Scope, DefinitionParameters) -> SettingsViewModel
{
  override fun invoke(scope: Scope, parameters: DefinitionParameters) =
    SettingsViewModel(scope.get<ISessionInteractor>())
}
