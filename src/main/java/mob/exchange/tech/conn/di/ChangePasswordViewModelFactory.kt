/*
 * Builds a ChangePasswordViewModel from the scope's IChangePasswordInteractor, in the (scope,
 * parameters) shape of a Koin definition.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.domain.interactors.auth.password.change.IChangePasswordInteractor
import mob.exchange.tech.conn.ui.fragments.auth.password.change.ChangePasswordViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ChangePasswordViewModelFactory
  : (Scope, DefinitionParameters) -> ChangePasswordViewModel
{
  // Each call constructs a fresh view model, and resolution fails if no interactor is registered.
  override fun invoke(scope: Scope, parameters: DefinitionParameters) =
    ChangePasswordViewModel(scope.get<IChangePasswordInteractor>())
}
