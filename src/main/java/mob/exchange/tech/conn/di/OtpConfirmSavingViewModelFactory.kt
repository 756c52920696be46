/*
 * Builds the confirm-saving step's view model of OTP creation, which needs both the OTP interactor
 * and the OtpCreationCache.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.data.repository.auth.otp.OtpCreationCache
import mob.exchange.tech.conn.domain.interactors.auth.otp.IOtpInteractor
import mob.exchange.tech.conn.ui.fragments.auth.otp.create.confirm_saving.OtpConfirmSavingViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The interactor is the first argument and the cache the second, matching the constructor's
 * parameter order.
 */
internal val OtpConfirmSavingViewModelFactory: Scope.(DefinitionParameters) -> OtpConfirmSavingViewModel = {
    OtpConfirmSavingViewModel(get<IOtpInteractor>(), get<OtpCreationCache>())
}
