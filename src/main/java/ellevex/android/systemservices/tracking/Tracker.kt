/*
 * A destination that records named events with optional string parameters.
 */
package ellevex.android.systemservices.tracking

interface Tracker {

    val type: String

    fun track(eventName: String, map: Map<String, String>?)

    companion object
}
