/*
 * Builds the registration verification view model, which gets both the sign-up and the login
 * interactors from the Koin scope.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.domain.interactors.auth.login.ILoginInteractor
import mob.exchange.tech.conn.domain.interactors.auth.signup.ISignUpInteractor
import mob.exchange.tech.conn.ui.fragments.auth.login_signup.signup.verify.RegistrationVerificationViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Sign-up comes first and login second, the order the constructor takes them, and the definition
 * parameters go unused.
 */
internal val RegistrationVerificationViewModelFactory: Scope.(DefinitionParameters) -> RegistrationVerificationViewModel = {
    RegistrationVerificationViewModel(get<ISignUpInteractor>(), get<ILoginInteractor>())
}
