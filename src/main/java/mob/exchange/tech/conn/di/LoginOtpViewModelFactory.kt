/*
 * Builds the login one-time-password view model, handing it the login interactor that the Koin
 * scope resolves.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.domain.interactors.auth.login.ILoginInteractor
import mob.exchange.tech.conn.ui.fragments.auth.otp.login.LoginOtpViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The definition parameters are ignored, and get throws if no ILoginInteractor is registered.
 */
internal val LoginOtpViewModelFactory: Scope.(DefinitionParameters) -> LoginOtpViewModel = {
    LoginOtpViewModel(get<ILoginInteractor>())
}
