/*
 * Measures named intervals in milliseconds: start records a start time, finish records the end
 * time, and stop returns the difference and forgets the name. Entries live in a ConcurrentHashMap
 * keyed by event name, so each name can time only one interval at a time.
 */
package ellevex.android.tracking

import ellevex.android.core.utils.logWarningTagged
import ellevex.android.core.utils.logWtfTagged
import java.util.concurrent.ConcurrentHashMap

class EventTimer {

    private class Entry {
        var startTime: Long = 0
        var endTime: Long = 0
    }

    companion object {
        val LOG_TAG: String = "d"
    }

    private val timers: MutableMap<String, Entry> = ConcurrentHashMap();

    /**
     * Returns -1 when the name was never started, which TrackingManager uses to skip dispatch;
     * otherwise a start of 1000 and an end of 1250 give 250.
     */
    fun stop(eventName: String): Long {
        var eventDiff: Long = -1
        if(timers.containsKey(eventName)) {
            val entry: Entry? = timers[eventName]
            if (entry != null) {
                eventDiff = entry.endTime - entry.startTime
                logWtfTagged(LOG_TAG, "Logger: $eventName, execution time: $eventDiff[ms]")
            }
            timers.remove(eventName)
        }
        return eventDiff
    }

    fun finish(eventName: String) {
        val entry = timers[eventName]
        if (entry != null) {
            // start sets endTime to -1; any other value means finish already ran, so a second
            // finish keeps the first end time.
            if (entry.endTime != -1L) {
                logWtfTagged(LOG_TAG,"Event already end: $eventName")
                return
            }
            entry.endTime = System.currentTimeMillis()
            logWtfTagged(LOG_TAG, "Finished: $eventName, timestamp: ${entry.endTime}")
        } else {
            logWarningTagged(LOG_TAG, "Missing start time for loggerEvent: $eventName")
        }
    }

    fun start(eventName: String) {
        // A repeated start for a running name is ignored, so the original start time stands.
        if (timers[eventName] == null) {
            val entry = Entry()
            entry.startTime = System.currentTimeMillis()
            entry.endTime = -1L
            timers[eventName] = entry
            logWtfTagged(LOG_TAG,"Started: $eventName, timestamp: ${entry.startTime}")
        } else {
            logWarningTagged(LOG_TAG, "Start event with the name: $eventName was already registered.")
        }
    }

}
