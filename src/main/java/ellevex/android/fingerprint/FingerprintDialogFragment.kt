/*
 * Runs a biometric sign-in prompt for one email and turns its results into tracking events and
 * FingerprintAuthListener calls. newInstance puts the email in the arguments. onCreate reads it
 * back, builds the prompt and tries to show it at once. Errors and success cancel the prompt and
 * dismiss the fragment, while a failed match leaves it running.
 */
package ellevex.android.fingerprint

import android.os.Bundle
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.collection.ArrayMap
import androidx.core.content.ContextCompat
import de.tipico.games.R
import javax.inject.Inject
import ellevex.android.manager.crashlytics.CrashReporter
import ellevex.android.tracking.TrackingManager

class FingerprintDialogFragment : FingerprintFragment() {

    @Inject
    internal lateinit var analyticsEvents: TrackingManager

    @Inject
    internal lateinit var crashlyticsManager: CrashReporter

    lateinit var userEmail: String
    lateinit var biometricPrompt: BiometricPrompt
    /**
     * Kept only in memory, not in arguments; every callback uses a safe call, so results are
     * dropped while it is null.
     */
    private var listener: FingerprintAuthListener? = null

    companion object Factory {
        fun newInstance(email: String): FingerprintDialogFragment {
            return FingerprintDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("key_user_email", email)
                }
            }
        }
    }

    private fun createBiometricPrompt(): BiometricPrompt {
        val executor = ContextCompat.getMainExecutor(context)

        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                // ERROR_CANCELED is reported as unavailable and the two user-initiated codes as
                // cancel. Any other code, lockout for example, goes to onError unchanged.
                when (errorCode) {
                    BiometricPrompt.ERROR_CANCELED -> {
                        trackEvent("unavailable")
                        listener?.onUnavailable()
                    }
                    BiometricPrompt.ERROR_USER_CANCELED, BiometricPrompt.ERROR_NEGATIVE_BUTTON -> {
                        trackEvent("cancel")
                        listener?.onCancel()
                    }
                    else -> {
                        trackError()
                        listener?.onError(errorCode)
                    }
                }
                biometricPrompt.cancelAuthentication()

                // dismissAllowingStateLoss still throws IllegalStateException when the fragment
                // has no fragment manager, so it is logged instead of crashing the callback.
                try {
                    dismissAllowingStateLoss()
                } catch (e: IllegalStateException) {
                    crashlyticsManager.logException(e)
                }
            }

            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
                // A non-matching finger does not end the prompt: it stays open for another try,
                // and no tracking event is sent.
                listener?.onFailed()
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                trackSuccess()
                listener?.onSucceeded()
                biometricPrompt.cancelAuthentication()

                try {
                    dismissAllowingStateLoss()
                } catch (e: IllegalStateException) {
                    crashlyticsManager.logException(e)
                }
            }
        }
        return BiometricPrompt(this, executor, callback)
    }

    private fun createPromptInfo(email: String): BiometricPrompt.PromptInfo {
        val builder = BiometricPrompt.PromptInfo.Builder().apply {
            setTitle(getString(R.string.fingerprint_description))
            setSubtitle(getString(R.string.sign_in))
            setDescription(email)
            // No confirm tap is needed after a passive match. build() requires a negative button
            // text when device credentials are not allowed.
            setConfirmationRequired(false)
            setNegativeButtonText(getString(R.string.cancel))
        }
        return builder.build()
    }

    fun showPromptIfAvailable() {
        if (FingerprintSupport.isHardwareSupported(context) &&
            FingerprintSupport.isFingerprintEnrolled(context)) {
            val promptInfo = createPromptInfo(userEmail)

            // With a null context both FingerprintSupport checks pass, but this comparison is then
            // false, so authenticate only runs when the manager reports BIOMETRIC_SUCCESS.
            if (context?.let(BiometricManager::from)?.canAuthenticate()
                == BiometricManager.BIOMETRIC_SUCCESS) {
                biometricPrompt.authenticate(promptInfo)
            }
        }
    }

    fun setFingerprintAuthListener(fingerprintAuthListener: FingerprintAuthListener) {
        listener = fingerprintAuthListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument gives an empty email, which is still set as the prompt description.
        userEmail = arguments?.getString("key_user_email") ?: ""
        biometricPrompt = createBiometricPrompt()
        showPromptIfAvailable()
    }

    private fun trackSuccess() {
        trackEvent("success")
    }

    private fun trackError() {
        trackEvent("error")
    }

    /**
     * Every status uses one event name and one parameter; a success, for example, sends
     * touch_id_auth with {touch_id_auth: success}.
     */
    private fun trackEvent(status: String) {
        val params = ArrayMap<String, String>()
        params["touch_id_auth"] = status
        analyticsEvents.trackEventWithParams("touch_id_auth", params)
    }
}
