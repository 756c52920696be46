/*
 * Builds the saving step's view model of OTP creation, whose only dependency is the
 * OtpCreationCache.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.data.repository.auth.otp.OtpCreationCache
import mob.exchange.tech.conn.ui.fragments.auth.otp.create.saving.OtpSavingViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The definition parameters go unused, and Koin's get resolves the cache from this scope.
 */
internal val OtpSavingViewModelFactory: Scope.(DefinitionParameters) -> OtpSavingViewModel = {
    OtpSavingViewModel(get<OtpCreationCache>())
}
