/*
 * Fans events out to every attached Tracker, adding a shared set of parameters to each event map.
 * Plain events go out at once through trackEvent, trackEventWithParams or trackEventForType. Timed
 * events need startEvent first, then endEvent, which asks the EventTimer for the interval and
 * sends it as an "interval" entry.
 */
package ellevex.android.tracking

import android.content.Context
import androidx.collection.ArrayMap
import ellevex.android.core.utils.logInfoTagged
import ellevex.android.core.utils.logWarningTagged
import ellevex.android.systemservices.tracking.Tracker
import ellevex.android.utils.AndroidUtils
import ellevex.android.utils.AppSettings
import ellevex.android.utils.AppState

/**
 * The console tracker is the first attached tracker; the integrations attach the others.
 */
class TrackingManager(private val state: AppState, private val appSettings: AppSettings, private val timeLogger: EventTimer,
                      consoleTracker: ConsoleTracker, private val appContext: Context) {

    private val trackers: MutableList<Tracker> = ArrayList();

    init {
        attachTracker(consoleTracker)
    }

    companion object {
        private val LOG_TAG = "a"
    }

    /**
     * Fills the fields sent with every event: a fixed flavor and version code, the Play services
     * version, and the logged-in flag. The session and slave cookies are added only when AppState
     * holds them, so a null cookie leaves its key out.
     */
    private fun addCommonParams(map: MutableMap<String, String>) {
        map["flavor"] = "gamesStoreExample"
        map["version_code"] = 200222.toString()
        map["play_services_version"] = AndroidUtils.getGmsVersion(appContext, state).toString()
        val jSessionId = state.jsessionId
        if (jSessionId != null) {
            map["cookie_j_session_id"] = jSessionId
        }
        val slaveId = state.slaveId
        if (slaveId != null) {
            map["cookie_slave_id"] = slaveId
        }
        map["logged_in"] = appSettings.isUserLoggedIn().toString()
    }

    private fun dispatchEvent(eventName: String, event: Map<String, String>?) {
        if (trackers.isEmpty()) {
            logWarningTagged(LOG_TAG, "No attached trackers -- skip.")
        } else {
            for (tracker in trackers) {
                tracker.track(eventName, event)
            }
        }
    }

    /**
     * A -1 from stop means the name was never started, and then nothing is sent. Otherwise
     * trackers get the interval, for example "250", plus the common params.
     */
    private fun dispatchTimedEvent(eventName: String) {
        val event = ArrayMap<String, String>()
        val evDiff = timeLogger.stop(eventName)
        if (evDiff != -1L) {
            event["interval"] = evDiff.toString()
            addCommonParams(event)
            dispatchEvent(eventName, event)
        }
    }

    fun attachTracker(tracker: Tracker) {
        // Duplicate detection uses Tracker equality; the trackers shown do not override equals, so
        // for them only the same instance counts as already attached.
        if(!trackers.contains(tracker)) {
            logInfoTagged(LOG_TAG, "|Attaching tracker| => ${tracker.javaClass.simpleName}")
            trackers.add(tracker)
        } else {
            logInfoTagged(LOG_TAG, "$tracker is already attached. -- skip --")
        }
        logInfoTagged(LOG_TAG, "|Active trackers| => $trackers")
    }

    /**
     * finish must run before dispatchTimedEvent, because stop removes the entry. An endEvent
     * without a matching startEvent logs a warning and sends nothing.
     */
    fun endEvent(eventName: String) {
        timeLogger.finish(eventName)
        dispatchTimedEvent(eventName)
    }

    fun startEvent(eventName: String) {
        timeLogger.start(eventName)
    }

    fun trackEvent(eventName: String) {
        if (trackers.isEmpty()) {
            logWarningTagged(LOG_TAG, "No attached trackers. -- skip --")
        } else {
            val event = ArrayMap<String, String>()
            addCommonParams(event)
            for (tracker in trackers) {
                tracker.track(eventName, event)
            }
        }
    }

    /**
     * The console tracker always receives the event, alongside any tracker whose type equals
     * trackerType.
     */
    fun trackEventForType(eventName: String, trackerType: String) {
        if (trackers.isEmpty()) {
            logWarningTagged(LOG_TAG, "No attached trackers -- skip.")
        } else {
            val event = ArrayMap<String, String>()
            addCommonParams(event)
            for (tracker in trackers) {
                if ("tracker_console" == tracker.type || trackerType == tracker.type) {
                    tracker.track(eventName, event)
                }
            }
        }
    }

    /**
     * Caller params are added after the common ones, so a caller key such as logged_in overrides
     * the common value. When opt_params is null, nothing is sent at all.
     */
    fun trackEventWithParams(eventName: String, opt_params: Map<String, String>?) {
        if (trackers.isEmpty()) {
            logWarningTagged(LOG_TAG, "No attached trackers. -- skip --")
        } else {
            val event = ArrayMap<String, String>()
            addCommonParams(event)
            if (opt_params != null) {
                event.putAll(opt_params)
                for (tracker in trackers) {
                    tracker.track(eventName, event)
                }
            }
        }
    }

}
