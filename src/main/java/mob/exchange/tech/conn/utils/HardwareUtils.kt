/*
 * Asks the system's BiometricManager whether a weak-class biometric can be used right now; any
 * other status, such as no hardware or nothing enrolled, gives false.
 */
package mob.exchange.tech.conn.utils

import android.content.Context
import androidx.biometric.BiometricManager

object HardwareUtils {

    /**
     * True when the device can check a fingerprint (or another biometric) and one is enrolled.
     */
    fun canUseFingerprint(context: Context): Boolean =
        BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) ==
            BiometricManager.BIOMETRIC_SUCCESS
}
