/*
 * Creates a ConfirmDeleteOtpViewModel as a Koin definition, with its single IOtpInteractor
 * dependency looked up in the scope that Koin passes in.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.domain.interactors.auth.otp.IOtpInteractor
import mob.exchange.tech.conn.ui.fragments.auth.otp.manage.confirm.ConfirmDeleteOtpViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ConfirmDeleteOtpViewModelDefinition : Function2<Scope, DefinitionParameters, ConfirmDeleteOtpViewModel> {

    /**
     * Definition parameters are never read, so callers need not pass any.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ConfirmDeleteOtpViewModel = ConfirmDeleteOtpViewModel(
        scope.get<IOtpInteractor>()
    )
}
