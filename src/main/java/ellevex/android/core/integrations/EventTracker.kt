package ellevex.android.core.integrations

/**
 * Interface for tracking analytics events.
 */
interface EventTracker {
    /**
     * @param event Map containing event data
     */
    fun trackEvent(event: Map<String, Any>)
}
