/*
 * Builds the registration resend view model from a Koin scope, passing it only the sign-up
 * interactor.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.domain.interactors.auth.signup.ISignUpInteractor
import mob.exchange.tech.conn.ui.fragments.auth.login_signup.signup.resend.RegistrationResendViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The definition parameters go unused, and no login interactor is requested here.
 */
internal val RegistrationResendViewModelFactory: Scope.(DefinitionParameters) -> RegistrationResendViewModel = {
    RegistrationResendViewModel(get<ISignUpInteractor>())
}
