/*
 * Contract for an integration: initialize it with a Context, then identify users, log messages and
 * errors, track events and set screen names and user properties.
 */
package ellevex.android.core.integrations

import android.content.Context

interface Integration {
    fun identify(userId: String)
    fun log(logMessage: String)
    fun initialize(context: Context)
    fun setEventTracker(eventTracker: EventTracker)
    fun logError(error: Throwable)
    fun setScreenName(screen: String)
    fun setUserProperty(key: String, value: String)
    fun trackEvent(customerEvent: Map<String, Any>): Boolean
    fun setSessionTimeout(sessionTimeoutMillis: Long)
}
