/*
 * Builds a RecoveryConfirmationViewModel from the scope's IRecoveryPasswordInteractor, the same
 * interactor type that the email-input and new-password recovery factories resolve.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.domain.interactors.auth.password.reset.IRecoveryPasswordInteractor
import mob.exchange.tech.conn.ui.fragments.auth.password.recovery.resend.RecoveryConfirmationViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object RecoveryConfirmationViewModelFactory
  : (Scope, DefinitionParameters) -> RecoveryConfirmationViewModel
{
  // Each call makes a new view model around the resolved interactor.
  override fun invoke(scope: Scope, parameters: DefinitionParameters) =
    RecoveryConfirmationViewModel(scope.get<IRecoveryPasswordInteractor>())
}
