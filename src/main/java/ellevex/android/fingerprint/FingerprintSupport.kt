/*
 * Pre-checks for biometric prompts, both built on BiometricManager.canAuthenticate.
 */
package ellevex.android.fingerprint

import android.content.Context
import androidx.biometric.BiometricManager

object FingerprintSupport {

    fun isHardwareSupported(context: Context?): Boolean {
        val biometricManager: BiometricManager? = context?.let(BiometricManager::from)
        // True unless the manager reports no hardware or unavailable hardware; a null context also
        // gives true, because null matches neither code.
        return (biometricManager?.canAuthenticate() != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE
                && biometricManager?.canAuthenticate() != BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE)
    }

    fun isFingerprintEnrolled(context: Context?): Boolean {
        val biometricManager: BiometricManager? = context?.let(BiometricManager::from)
        // A null context counts as enrolled; only BIOMETRIC_ERROR_NONE_ENROLLED returns false.
        return biometricManager == null || biometricManager.canAuthenticate() !=
                BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED
    }
}
