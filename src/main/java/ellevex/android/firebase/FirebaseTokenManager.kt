/*
 * Handles Firebase messaging events for the app. A new push token is passed to Adjust and Emarsys
 * and stored in preferences. When the server reports deleted messages, the current token is
 * fetched again and re-sent to Emarsys. Incoming messages are handed to the push handler only
 * while push notifications are enabled in app settings.
 */
package ellevex.android.firebase

import android.content.Context
import com.adjust.sdk.Adjust
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import ellevex.android.core.firebase.FirebaseMessageListener
import ellevex.android.core.utils.Logger
import ellevex.android.manager.emarsys.EmarsysManager
import ellevex.android.service.PushNotificationHandler
import ellevex.android.utils.AppSettings
import ellevex.android.utils.PreferenceStore

class FirebaseTokenManager(
    private val emarsysManager: EmarsysManager,
    private val appSettings: AppSettings,
    private val notificationService: PushNotificationHandler,
    private val preferences: PreferenceStore,
    private val appContext: Context
) : FirebaseMessageListener {

    /**
     * Each stored token also sets the companion flag to true, so the flag is true whenever a token
     * has been saved here.
     */
    private fun storeToken(token: String) {
        with(preferences) {
            putString("FirebaseInstanceIdToken", token)
            putBoolean("FirebaseInstanceIdTokenInvalidatedHack", true)
        }
    }

    override fun onNewToken(token: String) {
        val application = appContext
        Adjust.setPushToken(token, application)
        emarsysManager.emarsysPushSetPushToken(token)
        Logger.logInfoTagged("MyFirebaseMsgService", "New token received")
        storeToken(token)
    }

    override fun onDeletedMessages() {
        // The token fetch is asynchronous, so this listener runs later. On failure it only logs,
        // and Emarsys keeps whatever token it had before.
        FirebaseMessaging.getInstance().token.addOnCompleteListener {
            if (!it.isSuccessful) {
                Logger.logVerbose("Failed to loadToken")
            } else {
                emarsysManager.emarsysPushSetPushToken(it.result)
            }
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // While notifications are disabled, the message is dropped rather than queued, so turning
        // them on later does not replay it.
        if (appSettings.isPushNotificationsEnabled()) {
            notificationService.handleRemoteMessage(remoteMessage)
        }
    }
}
