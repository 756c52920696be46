/*
 * Builds the description step's view model of OTP creation from the Koin scope, with the OTP
 * interactor and the OtpCreationCache.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.data.repository.auth.otp.OtpCreationCache
import mob.exchange.tech.conn.domain.interactors.auth.otp.IOtpInteractor
import mob.exchange.tech.conn.ui.fragments.auth.otp.create.decription.OtpDescriptionViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The arguments follow the same interactor-then-cache order as the confirm-saving factory.
 */
internal val OtpDescriptionViewModelFactory: Scope.(DefinitionParameters) -> OtpDescriptionViewModel = {
    OtpDescriptionViewModel(get<IOtpInteractor>(), get<OtpCreationCache>())
}
