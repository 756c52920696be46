/*
 * Builds the view model for the first step of OTP creation, backed by the OtpCreationCache from
 * the Koin scope.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.data.repository.auth.otp.OtpCreationCache
import mob.exchange.tech.conn.ui.fragments.auth.otp.create.OtpCreateViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The definition parameters go unused, and only the cache is injected.
 */
internal val OtpCreateViewModelFactory: Scope.(DefinitionParameters) -> OtpCreateViewModel = {
    OtpCreateViewModel(get<OtpCreationCache>())
}
