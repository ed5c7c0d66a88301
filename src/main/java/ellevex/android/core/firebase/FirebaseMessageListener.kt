package ellevex.android.core.firebase

import com.google.firebase.messaging.RemoteMessage

/**
 * Listener interface for Firebase messaging callbacks.
 */
interface FirebaseMessageListener {
    /**
     * Mirrors FirebaseMessagingService callbacks; a new token replaces any previously issued one.
     */
    fun onNewToken(token: String)
    fun onDeletedMessages()
    fun onMessageReceived(message: RemoteMessage)

    companion object
}
