/*
 * Sends tracked events to App Center analytics. Null event maps are skipped, and the session
 * cookie entry is left out of every event sent.
 */
package ellevex.android.tracking

import com.microsoft.appcenter.analytics.Analytics
import ellevex.android.core.utils.logErrorTagged
import ellevex.android.systemservices.tracking.Tracker

class AppCenterTracker : Tracker {

    companion object {
        private val LOG_TAG: String = "b"
    }

    /**
     * A RuntimeException from the analytics call is logged and swallowed, so it never reaches the
     * loop in TrackingManager that goes on to the other trackers.
     */
    override fun track(eventName: String, event: Map<String, String>?) {
        if (event != null) {
            try {
                // the session cookie value is not passed on to the analytics service
                Analytics.trackEvent(eventName, event - "cookie_j_session_id");
            } catch (e: RuntimeException) {
                logErrorTagged(LOG_TAG, e.message, e)
            }
        }
    }

    override val type: String
        get() = "tracker_appcenter"

    override fun toString(): String = AppCenterTracker::class.java.simpleName

}
