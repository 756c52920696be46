/*
 * Reads the backup code from the creation cache once, at construction, so later cache changes are
 * not seen.
 */
package mob.exchange.tech.conn.ui.fragments.auth.otp.create.backup_code

import androidx.lifecycle.ViewModel
import mob.exchange.tech.conn.data.repository.auth.otp.OtpCreationCache

class OtpBackupCodeViewModel(cache: OtpCreationCache) : ViewModel() {

    val backupCode: String = cache.otpMeta?.backupCode.orEmpty()
}
