/*
 * Builds the login screen's view model from a Koin scope, passing it the login interactor.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.domain.interactors.auth.login.ILoginInteractor
import mob.exchange.tech.conn.ui.fragments.auth.login_signup.login.LoginViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The definition parameters are ignored, and this needs the same ILoginInteractor binding as the
 * OTP login factory.
 */
internal val LoginViewModelFactory: Scope.(DefinitionParameters) -> LoginViewModel = {
    LoginViewModel(get<ILoginInteractor>())
}
