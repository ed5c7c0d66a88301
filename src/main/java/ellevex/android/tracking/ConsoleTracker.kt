/*
 * Writes each tracked event to the info log: a banner line with the event name, then one "key :
 * value" line per map entry, with the session cookie masked.
 */
package ellevex.android.tracking

import ellevex.android.core.utils.logInfoTagged
import ellevex.android.systemservices.tracking.Tracker

class ConsoleTracker : Tracker {

    companion object {
        val LOG_TAG: String = "c"
    }

    /**
     * The banner is logged even when the event map is null, and then no entry lines follow.
     */
    override fun track(eventName: String, event: Map<String, String>?) {
        logInfoTagged(LOG_TAG, "\n\n>>>>>  $eventName  >>>>>")
        if (event != null) {
            for ((key, value) in event) {
                // the session cookie value is kept out of the log
                val shownValue = if (key == "cookie_j_session_id") "***" else value
                logInfoTagged(LOG_TAG, "$key : $shownValue")
            }
        }
    }

    override val type: String
        get() = "tracker_console"

    override fun toString(): String = ConsoleTracker::class.java.simpleName

}
