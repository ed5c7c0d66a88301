/*
 * Sets up the app's service integrations and checks whether Huawei Mobile Services are available.
 * initialize must be called first: it initializes the Integration with the app context and stores
 * the given EventTracker. It then sets the session timeout, applies the RemoteConfig, registers
 * the tracker, and attaches the Firebase tracker to the TrackingManager. The constructor copies
 * its TrackingManager into a companion field, which the static availability check and its dialog
 * listeners use for events; if no instance exists yet, those events are skipped.
 */
package ellevex.android.integrations

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import com.huawei.hms.api.ConnectionResult
import com.huawei.hms.api.HuaweiApiAvailability
import javax.inject.Inject
import ellevex.android.activities.MainActivity
import ellevex.android.core.integrations.EventTracker
import ellevex.android.core.integrations.Integration
import ellevex.android.core.utils.RemoteConfig
import ellevex.android.systemservices.tracking.FirebaseTracker
import ellevex.android.tracking.TrackingManager
import ellevex.android.utils.AndroidUtils

class AppIntegrations @Inject constructor(
    private val firebaseTracker: FirebaseTracker,
    private val systemServicesWrapper: Integration,
    private val analyticsEvents: TrackingManager,
    private val firebaseRemoteConfigDefaults: RemoteConfig,
    private val appContext: Context
) {
    /**
     * Assigned only in initialize, before registerRemoteConfig reads it; reading it earlier would
     * throw UninitializedPropertyAccessException.
     */
    private lateinit var remoteConfigListener: EventTracker

    init {
        // Every new instance overwrites the shared reference, so the companion helpers report
        // through the most recently created one.
        sharedAnalytics = analyticsEvents
    }

    private fun setupFirebaseTracker() {
        analyticsEvents.attachTracker(firebaseTracker)
    }

    private fun setFetchInterval() {
        systemServicesWrapper.setSessionTimeout(5400L)
    }

    private fun applyRemoteConfigDefaults() {
        // The message is logged only when trackEvent returns true; a false result is silent.
        if (systemServicesWrapper.trackEvent(firebaseRemoteConfigDefaults)) {
            AndroidUtils.logMessage("Setting new remote config defaults")
        }
    }

    private fun initTrackers() {
        setupFirebaseTracker()
        logInstaller()
    }

    /**
     * The order matters: the session timeout and RemoteConfig are applied before the event tracker
     * is handed to the Integration.
     */
    private fun registerRemoteConfig() {
        setFetchInterval()
        applyRemoteConfigDefaults()
        systemServicesWrapper.setEventTracker(remoteConfigListener)
    }

    private fun logInstaller() {
        // the installer name is empty in this build, so nothing is set
        if ("".isNotEmpty()) {
            systemServicesWrapper.setUserProperty("Installer", "")
        }
    }

    fun initialize(remoteConfigListener: EventTracker) {
        // The Integration is initialized before any other call on it.
        systemServicesWrapper.initialize(appContext)
        this.remoteConfigListener = remoteConfigListener
        registerRemoteConfig()
        initTrackers()
    }

    companion object {
        private var sharedAnalytics: TrackingManager? = null

        /**
         * On Android a cancelled dialog is also dismissed, so a cancel fires both listeners: both
         * events are tracked and finish runs twice.
         */
        private class PlayServicesDismissListener(private val activity: Activity) : DialogInterface.OnDismissListener {
            override fun onDismiss(di: DialogInterface) {
                sharedAnalytics?.trackEvent("play_services_dismiss_dialog")
                activity.finish()
            }

        }

        private class PlayServicesCancelListener(private val activity: Activity) : DialogInterface.OnCancelListener {
            override fun onCancel(di: DialogInterface) {
                sharedAnalytics?.trackEvent("play_services_cancel_dialog")
                activity.finish()
            }

        }

        private fun showErrorDialog(huaweiApiAvailability: HuaweiApiAvailability, errorCode: Int, activity: Activity, requestCode: Int) {
            // getErrorDialog may return null; then nothing is shown or tracked, yet checkAvailable
            // still returns false.
            huaweiApiAvailability.getErrorDialog(activity, errorCode, requestCode)?.let { dialog ->
                dialog.setOnDismissListener(PlayServicesDismissListener(activity))
                dialog.setOnCancelListener(PlayServicesCancelListener(activity))

                sharedAnalytics?.trackEvent("play_services_show_dialog")
                dialog.show()
            }
        }

        /**
         * Returns true only for ConnectionResult.SUCCESS. A resolvable error shows a dialog and
         * returns false, and the dialog finishes the activity when closed. An unresolvable error
         * is tracked and also returns false, leaving the activity open.
         */
        fun checkAvailable(activity: Activity): Boolean {
            val apiAvailability = HuaweiApiAvailability.getInstance()
            val connectionResult = apiAvailability.isHuaweiMobileServicesAvailable(activity)
            if (connectionResult != ConnectionResult.SUCCESS) {
                if (apiAvailability.isUserResolvableError(connectionResult)) {
                    // The resolution result comes back to the activity under
                    // MainActivity.REQUEST_CODE_APP.
                    showErrorDialog(apiAvailability, connectionResult, activity, MainActivity.REQUEST_CODE_APP)
                } else {
                    sharedAnalytics?.trackEvent("play_services_unresolvable")
                }
                return false
            }

            return true
        }
    }
}
