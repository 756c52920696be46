/*
 * Builds the OTP verification view model, giving it the OTP interactor and, unlike the other
 * creation steps, no OtpCreationCache.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.domain.interactors.auth.otp.IOtpInteractor
import mob.exchange.tech.conn.ui.fragments.auth.otp.create.verification.OtpVerificationViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The definition parameters go unused, and get fails if no IOtpInteractor is registered.
 */
internal val OtpVerificationViewModelFactory: Scope.(DefinitionParameters) -> OtpVerificationViewModel = {
    OtpVerificationViewModel(get<IOtpInteractor>())
}
