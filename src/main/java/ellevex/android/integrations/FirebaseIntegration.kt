/*
 * Performs the same Firebase setup as AppIntegrations.initialize, except that no EventTracker is
 * registered. start initializes the Integration with the app context, sets the session timeout and
 * applies the RemoteConfig. It then attaches the Firebase tracker to the TrackingManager and runs
 * the installer step.
 */
package ellevex.android.integrations

import android.content.Context
import javax.inject.Inject
import ellevex.android.core.integrations.Integration
import ellevex.android.core.utils.RemoteConfig
import ellevex.android.systemservices.tracking.FirebaseTracker
import ellevex.android.tracking.TrackingManager
import ellevex.android.utils.AndroidUtils

class FirebaseIntegration @Inject constructor(
    private val firebaseTracker: FirebaseTracker,
    private val systemServicesWrapper: Integration,
    private val analyticsEvents: TrackingManager,
    private val firebaseRemoteConfigDefaults: RemoteConfig,
    private val appContext: Context
) {
    private fun initFirebaseTracking() =
        analyticsEvents.attachTracker(firebaseTracker)

    private fun setFetchInterval() =
        systemServicesWrapper.setSessionTimeout(5400L)

    private fun applyRemoteConfigDefaults() {
        // The message is logged only when trackEvent returns true.
        if (systemServicesWrapper.trackEvent(firebaseRemoteConfigDefaults)) {
            AndroidUtils.logMessage("Setting new remote config defaults")
        }
    }

    private fun setupTracking() {
        initFirebaseTracking()
        logInstaller()
    }

    private fun configure() {
        setFetchInterval()
        applyRemoteConfigDefaults()
    }

    private fun logInstaller() {
        // the installer name is empty in this build, so nothing is set
        if ("".isNotEmpty()) {
            systemServicesWrapper.setUserProperty(
                "Installer",
                ""
            )
        }
    }

    fun start() {
        // Initializing comes first, because configure and setupTracking both call into the same
        // Integration object.
        systemServicesWrapper.initialize(appContext)
        configure()
        setupTracking()
    }
}
