/*
 * Builds a PinViewModel from the ISessionInteractor resolved by type from the given scope, in the
 * shape of a Koin definition lambda.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.domain.interactors.auth.session.ISessionInteractor
import mob.exchange.tech.conn.ui.fragments.auth.pin.PinViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PinViewModelFactory
  : (Scope, DefinitionParameters) -> PinViewModel
{
  override fun invoke(scope: Scope, parameters: DefinitionParameters) =
    PinViewModel(scope.get<ISessionInteractor>())
}
