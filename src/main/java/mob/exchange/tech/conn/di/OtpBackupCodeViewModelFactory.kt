/*
 * Builds the backup code step's view model of OTP creation, giving it the OtpCreationCache from
 * the Koin scope.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.data.repository.auth.otp.OtpCreationCache
import mob.exchange.tech.conn.ui.fragments.auth.otp.create.backup_code.OtpBackupCodeViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The definition parameters go unused, and only the cache is passed in.
 */
internal val OtpBackupCodeViewModelFactory: Scope.(DefinitionParameters) -> OtpBackupCodeViewModel = {
    OtpBackupCodeViewModel(get<OtpCreationCache>())
}
