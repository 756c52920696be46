/*
 * Builds the registration screen's view model, resolving the sign-up and login interactors from
 * the Koin scope.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.domain.interactors.auth.login.ILoginInteractor
import mob.exchange.tech.conn.domain.interactors.auth.signup.ISignUpInteractor
import mob.exchange.tech.conn.ui.fragments.auth.login_signup.signup.registration.RegistrationViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Sign-up comes before login, as in the verification factory, and the parameters passed to this
 * definition are ignored.
 */
internal val RegistrationViewModelFactory: Scope.(DefinitionParameters) -> RegistrationViewModel = {
    RegistrationViewModel(get<ISignUpInteractor>(), get<ILoginInteractor>())
}
