/*
 * Builds a RecoveryNewPasswordViewModel from the IRecoveryPasswordInteractor resolved by type from
 * the given scope.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.domain.interactors.auth.password.reset.IRecoveryPasswordInteractor
import mob.exchange.tech.conn.ui.fragments.auth.password.recovery.new_password.RecoveryNewPasswordViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object RecoveryNewPasswordViewModelFactory
  : (Scope, DefinitionParameters) -> RecoveryNewPasswordViewModel
{
  // Invoking this object runs the Koin lookup and the constructor each time, so every call yields
  // a separate view model.
  override fun invoke(scope: Scope, parameters: DefinitionParameters) =
    RecoveryNewPasswordViewModel(scope.get<IRecoveryPasswordInteractor>())
}
