package ellevex.android.integrations

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import ellevex.android.activities.MainActivity
import ellevex.android.core.integrations.EventTracker
import ellevex.android.core.integrations.Integration
import ellevex.android.core.utils.RemoteConfig
import ellevex.android.systemservices.tracking.FirebaseTracker
import ellevex.android.tracking.TrackingManager
import ellevex.android.utils.AndroidUtils

class PlayServicesIntegration(
    private val firebaseTracker: FirebaseTracker,
    private val systemServicesWrapper: Integration,
    private val analyticsEvents: TrackingManager,
    private val firebaseRemoteConfigDefaults: RemoteConfig,
    private val appContext: Context,
) {

    /**
     * Assigned only in start(), before setupRemoteConfig() reads it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var remoteConfigListener: EventTracker

    /**
     * Each new instance replaces the shared reference, so the static checks report to the latest
     * one. Until one exists, their events are dropped.
     */
    init {
        // keep reference to the analytics events to be used in statics
        analytics = analyticsEvents
    }

    /**
     * Attach the firebase google play tracker to the tracking manager.
     */
    private fun attachTracker() {
        analyticsEvents.attachTracker(firebaseTracker)
    }

    // Set remote config fetch interval
    private fun setFetchInterval() {
        systemServicesWrapper.setSessionTimeout(5400L)
    }

    // Set default property values
    private fun applyConfigDefaults() {
        if (systemServicesWrapper.trackEvent(firebaseRemoteConfigDefaults))
            AndroidUtils.logMessage("Setting new remote config defaults")
    }

    /**
     * Function to initialize tracking modes
     */
    private fun initTracking() {
        attachTracker()
        reportInstaller()
    }

    private fun setupRemoteConfig() {
        setFetchInterval()
        applyConfigDefaults()
        systemServicesWrapper.setEventTracker(remoteConfigListener)
    }

    // track installer name
    private fun reportInstaller() {
        val installer = ""
        if (installer.isNotEmpty()) {
            systemServicesWrapper.setUserProperty("Installer", installer)
        }
    }

    /**
     * Start handshake with Firebase.
     */
    fun start(remoteConfigListener: EventTracker) {

        // Initialize Firebase.
        systemServicesWrapper.initialize(appContext)
        // Must be assigned before setupRemoteConfig(), which passes it on; swapping these lines
        // throws on the lateinit read.
        this.remoteConfigListener = remoteConfigListener

        setupRemoteConfig()
        initTracking()
    }

    // it is required to keep a static reference for the TrackingManager to be used in the Play services checks
    companion object PlayServicesChecker {
        private var analytics: TrackingManager? = null

        /**
         * @return `true` if Google play services are available and OK, `false` otherwise.
         */
        fun isPlayServicesAvailable(activity: Activity): Boolean {
            val apiAvailability = GoogleApiAvailability.getInstance()

            val result = apiAvailability.isGooglePlayServicesAvailable(activity)
            // Every non-SUCCESS result returns false, whether or not a dialog was shown.
            if (result != ConnectionResult.SUCCESS) {

                // A dialog is offered only for user-resolvable codes; other failures are only
                // tracked.
                if (apiAvailability.isUserResolvableError(result)) {
                    // this appears to be fixable by user
                    showErrorDialog(apiAvailability, result, activity, MainActivity.REQUEST_CODE_APP)
                } else {
                    // no reason to show dialog, track failure
                    analytics?.trackEvent("play_services_unresolvable")
                }

                return false
            }

            return true
        }

        private class PlayServicesDismissListener(private val activity: Activity) : DialogInterface.OnDismissListener {
            override fun onDismiss(di: DialogInterface) {
                analytics?.trackEvent("play_services_dismiss_dialog")
                // Fires however the dialog closes, including after its button is used, so the
                // activity always finishes.
                activity.finish()
            }
        }

        private class PlayServicesCancelListener(private val activity: Activity) : DialogInterface.OnCancelListener {
            override fun onCancel(di: DialogInterface) {
                analytics?.trackEvent("play_services_cancel_dialog")
                // A cancel is followed by a dismiss, so cancelling tracks both events and calls
                // finish() twice.
                activity.finish()
            }
        }

        private fun showErrorDialog(
            availability: GoogleApiAvailability,
            errorType: Int,
            activity: Activity,
            requestCode: Int,
        ) {
            val dialog = availability.getErrorDialog(activity, errorType, requestCode)
            // With no dialog for this code, nothing is shown or tracked, and the caller still gets
            // false.
            if (dialog != null) {

                dialog.apply {
                    setOnDismissListener(PlayServicesDismissListener(activity))
                    setOnCancelListener(PlayServicesCancelListener(activity))
                }

                // Tracked before show(), so the event is counted even if showing fails.
                analytics?.trackEvent("play_services_show_dialog")
                dialog.show()
            }
        }
    }
}
