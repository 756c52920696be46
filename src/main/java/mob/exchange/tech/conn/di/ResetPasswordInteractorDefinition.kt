/*
 * Supplies the password-recovery interactor as a Koin definition, building a
 * ResetPasswordInteractor around one repository resolved by type. Callers see it only through the
 * IRecoveryPasswordInteractor type this function returns.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.domain.interactors.auth.password.reset.IRecoveryPasswordInteractor
import mob.exchange.tech.conn.domain.interactors.auth.password.reset.ResetPasswordInteractor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ResetPasswordInteractorDefinition : (Scope, DefinitionParameters) -> IRecoveryPasswordInteractor {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): IRecoveryPasswordInteractor {
        return ResetPasswordInteractor(
            repository = scope.get()
        )
    }
}
