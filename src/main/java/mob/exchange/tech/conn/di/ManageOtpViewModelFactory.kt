/*
 * Builds a ManageOtpViewModel for Koin, resolving IOtpInteractor by type alone from the given
 * scope, and every call constructs a new view model.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.domain.interactors.auth.otp.IOtpInteractor
import mob.exchange.tech.conn.ui.fragments.auth.otp.manage.ManageOtpViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ManageOtpViewModelFactory
  : (Scope, DefinitionParameters) -> ManageOtpViewModel
{
  override fun invoke(scope: Scope, parameters: DefinitionParameters) =
    ManageOtpViewModel(
      scope.get<IOtpInteractor>()
    )
}
