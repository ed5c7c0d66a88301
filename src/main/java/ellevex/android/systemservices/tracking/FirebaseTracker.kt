/*
 * Sends named analytics events to Firebase Analytics, copying every entry of the optional string
 * map into the event's parameter bundle.
 */
package ellevex.android.systemservices.tracking

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseTracker(private val firebaseAnalytics: FirebaseAnalytics) : Tracker {

    override val type: String = "tracker_firebase"

    override fun track(eventName: String, map: Map<String, String>?) {
        val bundle = Bundle()

        // A null or empty map still logs the event, just with an empty bundle.
        if (map?.isNotEmpty() == true) {
            for ((key, value) in map) {
                bundle.putString(key, value)
            }
        }

        firebaseAnalytics.logEvent(eventName, bundle)
    }

    override fun toString(): String = FirebaseTracker::class.java.simpleName

}
