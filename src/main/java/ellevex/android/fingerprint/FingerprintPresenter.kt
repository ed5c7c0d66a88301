/*
 * Links fingerprint login between the native biometric dialogs and the web page hosted by
 * MainActivity. attach must run first, since it supplies the activity and the StringCallback that
 * receives JavaScript URLs. showFingerprint checks login state, an enable gate, device readiness
 * and flags before it creates or reuses the dialog fragment, with this presenter as listener.
 * Results return through the listener methods, which either call the ReThink managers or emit
 * JavaScript, chosen by an environment check.
 */
package ellevex.android.fingerprint

import android.content.Context
import androidx.biometric.BiometricPrompt
import kotlinx.coroutines.Dispatchers
import ellevex.android.activities.MainActivity
import ellevex.android.activities.StringCallback
import ellevex.android.core.manager.SettingsStore
import ellevex.android.core.utils.Logger
import ellevex.android.manager.biometric.AuthManager
import ellevex.android.manager.crashlytics.CrashReporter
import ellevex.android.manager.rethink.ReThinkJsBridge
import ellevex.android.utils.AndroidUtils
import ellevex.android.utils.AppSettings
import ellevex.android.utils.AppState

class FingerprintPresenter(private val state: AppState,
                           private val appSettings: AppSettings,
                           private val biometricReThinkPreferencesManager: AuthManager,
                           private val crashlyticsManager: CrashReporter,
                           private val reThinkPreferencesManager: SettingsStore,
                           private val reThinkJSEmitter: ReThinkJsBridge,
                           appContext: Context) : FingerprintListener, FingerprintAuthListener {

    private lateinit var activity: MainActivity
    /**
     * Both are set only by attach; any emit or show before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var jsEmitter: StringCallback

    /**
     * While false, showFingerprint stores the request in pendingShow and
     * showFingerprintEmailArgument and shows nothing.
     */
    private var enabled: Boolean = true
    /**
     * While true, showFingerprint opens no new prompt. onError sets it, and only the not-ready
     * branch of showFingerprint clears it.
     */
    private var errorShown = false
    /**
     * Blocks a second prompt. Cancel, unavailable, success and error clear it; a failed match and
     * onDismiss do not.
     */
    private var dialogOpen = false
    private var pendingShow = false
    private lateinit var showFingerprintEmailArgument: String

    override fun onContinue() {
        // Each string is a javascript: URL whose typeof and && guards make it do nothing when the
        // page has no fingerprintLogin object or no such method.
        jsEmitter.onResult("javascript: typeof(fingerprintLogin) !== \"undefined\" && fingerprintLogin.onTouchAuthContinue && fingerprintLogin.onTouchAuthContinue()")
    }

    override fun onCancel() {
        jsEmitter.onResult("javascript: typeof(fingerprintLogin) !== \"undefined\" && fingerprintLogin.onTouchAuthCancel && fingerprintLogin.onTouchAuthCancel()")
        dialogOpen = false
    }

    override fun onUnavailable() {
        jsEmitter.onResult("javascript: typeof(fingerprintLogin) !== \"undefined\" && fingerprintLogin.onTouchAuthCancel && fingerprintLogin.onTouchAuthCancel()")
        dialogOpen = false
    }

    override fun onDismiss() {
        // In the ReThink environment dismissing only turns remember-me off; otherwise the page
        // gets onTouchAuthDismiss.
        biometricReThinkPreferencesManager.isRethinkEnvironment({
            if (it) {
                biometricReThinkPreferencesManager.setRememberMe(false)
            } else {
                jsEmitter.onResult("javascript: typeof(fingerprintLogin) !== \"undefined\" && fingerprintLogin.onTouchAuthDismiss && fingerprintLogin.onTouchAuthDismiss()")
            }
        },Dispatchers.Main)

    }

    /**
     * The prompt stays open after a non-matching finger, so dialogOpen is left true.
     */
    override fun onFailed() {}

    override fun onEnabled() {
        biometricReThinkPreferencesManager.isRethinkEnvironment({
            if (it) {
                biometricReThinkPreferencesManager.setRememberMe(true)
            } else {
                jsEmitter.onResult("javascript: typeof(fingerprintLogin) !== \"undefined\" && fingerprintLogin.onTouchAuthEnable && fingerprintLogin.onTouchAuthEnable()")
                // Reading the lateinit activity fails fast when none is attached
                activity
                appSettings.setFingerprintEnabled(true)
            }
        },Dispatchers.Main)
    }

    override fun onSucceeded() {
        biometricReThinkPreferencesManager.isRethinkEnvironment({
            if (it) {
                // The credentials lookup's result goes to the bridge's auto-login on the main
                // dispatcher.
                biometricReThinkPreferencesManager.requestCredentials({
                    reThinkJSEmitter.jsLoginAutoLogin(it)
                }, Dispatchers.Main)
            } else {
                jsEmitter.onResult("javascript: typeof(fingerprintLogin) !== \"undefined\" && fingerprintLogin.onTouchAuthSuccess && fingerprintLogin.onTouchAuthSuccess()")
            }
        },Dispatchers.Main)
        dialogOpen = false
    }

    override fun onError(errorCode: Int) {
        // This check uses SettingsStore, unlike the other callbacks. In ReThink only the two
        // lockout codes reach the bridge. Otherwise lockout marks touch ID unavailable, any other
        // code re-checks readiness, and then the page gets onTouchAuthError.
        reThinkPreferencesManager.isRethinkEnvironment({
            if (it) {
                if (errorCode == BiometricPrompt.ERROR_LOCKOUT || errorCode == BiometricPrompt.ERROR_LOCKOUT_PERMANENT) {
                    reThinkJSEmitter.jsLoginBiometricError()
                }
            } else {
                when (errorCode) {
                    BiometricPrompt.ERROR_LOCKOUT -> {
                        setTouchIdAvailable(false)
                    }
                    else -> {
                        setTouchIdAvailable(AndroidUtils.helpers.isFingerprintReady(activity))
                    }
                }
                jsEmitter.onResult("javascript: typeof(fingerprintLogin) !== \"undefined\" && fingerprintLogin.onTouchAuthError && fingerprintLogin.onTouchAuthError()")
            }
        },Dispatchers.Main)
        // Set outside the callback, so these take effect whatever the environment check later
        // does.
        errorShown = true
        dialogOpen = false
    }

    fun onAppForeground() {
        jsEmitter.onResult("javascript: typeof(fingerprintLogin) !== \"undefined\" && fingerprintLogin.onAppInForeground && fingerprintLogin.onAppInForeground()")
    }

    fun setTouchIdAvailable(flag: Boolean) {
        // Becomes a JavaScript literal; flag false yields setTouchIDAvailable(false).
        val value = if (flag) "true" else "false"
        jsEmitter.onResult(
            "javascript: typeof(fingerprintLogin) !== \"undefined\" && fingerprintLogin.setTouchIDAvailable && fingerprintLogin.setTouchIDAvailable($value)"
        )
    }

    fun attach(activity: MainActivity) {
        this.activity = activity
        this.jsEmitter = activity
    }

    fun setEnabled(flag: Boolean) {
        enabled = flag
    }

    fun showPendingFingerprint() {
        // showFingerprintEmailArgument is always set together with pendingShow, so this lateinit
        // read is valid. The flag is cleared after the call returns.
        if (pendingShow) {
            showFingerprint(showFingerprintEmailArgument)
            pendingShow = false
        }
    }

    fun showFingerprint(email: String) {
        // Logged-out requests are dropped, not deferred.
        if (!state.isLoggedIn) return
        if (!enabled) {
            pendingShow = true
            showFingerprintEmailArgument = email
            return
        }
        pendingShow = false

        // If the device is not ready, the else branch reports ERROR_LOCKOUT through onError and
        // then clears the errorShown flag that onError just set, so a later call can try again.
        if (AndroidUtils.helpers.isFingerprintReady(activity)) {

            if (!errorShown) {
                Logger.logInfoTagged(TAG, "Showing fingerprint auth fragment for user: $email")
                // Fragment transactions after the state is saved throw, so the request is dropped.
                if (activity.supportFragmentManager.isStateSaved) {
                    return
                }

                val fm = activity.supportFragmentManager
                if (fm.isDestroyed) {
                    return
                }

                val prev = fm.findFragmentByTag("tag-fingerprint-auth-fragment")
                // An open prompt blocks both reusing and creating a fragment.
                if (dialogOpen) return

                if (prev != null) {
                    // The cast assumes this tag only holds a FingerprintDialogFragment. Reuse
                    // changes the email and prompts again, keeping the existing listener.
                    val dialog = prev as FingerprintDialogFragment
                    dialog.userEmail = email
                    dialog.showPromptIfAvailable()
                    dialogOpen = true
                } else {
                    Logger.logDebugTagged("tag", "show? no other one. go for it")
                    val dialog = FingerprintDialogFragment.newInstance(email).apply {
                        setFingerprintAuthListener(this@FingerprintPresenter)
                    }
                    try {
                        // show commits a transaction and can throw IllegalStateException; in that
                        // case dialogOpen stays false.
                        dialog.show(fm, "tag-fingerprint-auth-fragment")
                        dialog.isCancelable = false
                        dialogOpen = true
                    } catch (e: IllegalStateException) {
                        crashlyticsManager.logException(e)
                    }
                }
            }
        } else {
            Logger.logInfoTagged(TAG, "Too many attempts. Try again later")
            onError(BiometricPrompt.ERROR_LOCKOUT)
            errorShown = false
        }
    }

    fun showEnableFragment() {
        if (!state.isLoggedIn) {
            Logger.logWarningTagged(TAG, "\u00B0\u00B0 Fingerprint flag is disabled from firebase remote configs. -- skip -- \u00B0\u00B0")
            return
        }

        if (AndroidUtils.helpers.isFingerprintReady(activity)) {
            Logger.logInfoTagged(TAG, "Show fingerprint enable fragment")
            try {
                // Non-cancelable, so back presses and outside touches do not close it; no flag
                // stops it from being shown twice.
                EnableFingerprintFragment().apply {
                    isCancelable = false
                    setListener(this@FingerprintPresenter)
                }.show(activity.supportFragmentManager, "tag-fingerprint-enable-fragment")
            } catch (e: IllegalStateException) {
                crashlyticsManager.logException(e)
            }
        }
    }

    companion object {
        private const val TAG = "f"
    }
}
