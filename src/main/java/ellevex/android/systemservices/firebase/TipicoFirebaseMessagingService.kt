/*
 * Receives Firebase Cloud Messaging pushes and token refreshes, with its collaborators injected by
 * Hilt. Incoming messages that carry an Emarsys Mobile Engage payload are handled here: they go to
 * the Emarsys SDK only when the settings store reports Emarsys as active, and they never reach the
 * general listener. All other messages, and every new token, are forwarded to
 * FirebaseMessageListener. Failures are recorded through Integration's logError.
 */
package ellevex.android.systemservices.firebase

import android.content.Context
import com.emarsys.service.EmarsysMessagingServiceUtils
import com.google.firebase.messaging.RemoteMessage
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import ellevex.android.core.firebase.FirebaseMessageListener
import ellevex.android.core.integrations.Integration
import ellevex.android.core.manager.SettingsStore
import ellevex.android.core.utils.Logger

@AndroidEntryPoint
class TipicoFirebaseMessagingService : Hilt_TipicoFirebaseMessagingService() {

    @Inject
    lateinit var serviceInterface: FirebaseMessageListener

    @Inject
    lateinit var systemServicesWrapper: Integration

    @Inject
    lateinit var reThinkPreferencesManager: SettingsStore

    /**
     * The return value depends only on whether the payload is Mobile Engage, not on the settings
     * check, so when Emarsys is inactive the message is consumed and dropped.
     */
    private fun handleEmarsysMessage(
        context: Context,
        remoteMessage: RemoteMessage
    ): Boolean {
        return if (EmarsysMessagingServiceUtils.isMobileEngageMessage(remoteMessage.data)) {
            reThinkPreferencesManager.isEmarSysActive {
                if (it) {
                    // Only these two exception types are caught here; each records the original
                    // plus a marker exception naming the failing call and type.
                    try {
                        EmarsysMessagingServiceUtils.handleMessage(context, remoteMessage)
                    } catch (exception: IllegalStateException) {
                        systemServicesWrapper.logError(exception)
                        systemServicesWrapper.logError(
                            Exception("Emarsys.handleMessage IllegalStateException")
                        )
                    } catch (exception: NullPointerException) {
                        systemServicesWrapper.logError(exception)
                        systemServicesWrapper.logError(
                            Exception("Emarsys.handleMessage NullPointerException")
                        )
                    }
                }
            }
            true
        } else false
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Calls the base implementation before any local handling.
        super.onMessageReceived(remoteMessage)

        Logger.logInfoTagged("FIREBASE-PN", "TipicoFirebaseMessagingService -> onMessageReceived()")
        Logger.logInfoTagged(
            "MyFirebaseMsgService",
            "From: ${remoteMessage.from} "
        )

        // Catch-all, so a failure in either handler is recorded and logged instead of escaping the
        // service callback.
        try {
            // Returns early so that Mobile Engage messages are never passed to the general
            // listener.
            if (handleEmarsysMessage(this, remoteMessage)) return

            serviceInterface.onMessageReceived(remoteMessage)
        } catch (e: Exception) {
            systemServicesWrapper.logError(e)
            Logger.logInfoTagged("MyFirebaseMsgService", "Notification error: ${e.message}")
        }

    }

    /**
     * Forwards each refreshed registration token to the listener after the base call.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        serviceInterface.onNewToken(token)
    }

}
