/*
 * Builds a RecoveryInputEmailViewModel, resolving IRecoveryPasswordInteractor by type alone from
 * the scope passed in.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.domain.interactors.auth.password.reset.IRecoveryPasswordInteractor
import mob.exchange.tech.conn.ui.fragments.auth.password.recovery.email.RecoveryInputEmailViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object RecoveryInputEmailViewModelFactory
  : (Scope, DefinitionParameters) -> RecoveryInputEmailViewModel
{
  // Koin's get throws when no matching definition is found, so creation fails instead of going
  // ahead without an interactor.
  override fun invoke(scope: Scope, parameters: DefinitionParameters) =
    RecoveryInputEmailViewModel(scope.get<IRecoveryPasswordInteractor>())
}
