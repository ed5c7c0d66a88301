/*
 * Turns incoming push messages into system notifications and tracks their receive, open and
 * dismiss events. handleRemoteMessage reads the message id and, from Android N, the "action" data
 * entry. For messages with a notification payload it logs a receive and posts a notification.
 * Tapping it opens either the click-action URL or the main activity, and swiping it away
 * broadcasts to NotificationDismissReceiver. Every notification is posted with id 2, so a new one
 * replaces the previous. handleNotificationIntent later logs the open and forwards the action to a
 * PageUrlListener.
 */
package ellevex.android.service

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.collection.ArrayMap
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import de.tipico.games.R
import ellevex.android.core.utils.Logger
import ellevex.android.manager.crashlytics.CrashReporter
import ellevex.android.receiver.NotificationDismissReceiver
import ellevex.android.tracking.TrackingManager
import ellevex.android.utils.AndroidUtils
import ellevex.android.utils.PageUrlListener

class PushNotificationHandler(private val crashlyticsManager: CrashReporter,
                              analyticsEvents: TrackingManager,
                              private val context: Context) {

    /**
     * Each new instance overwrites the shared tracker, so the static log methods use the tracker
     * of the last handler constructed.
     */
    init {
        analytics = analyticsEvents
    }

    /**
     * With request code 2 and FLAG_UPDATE_CURRENT, all dismiss intents resolve to one
     * PendingIntent whose extras are replaced by the latest message id.
     */
    private fun createDismissIntent(context: Context, messageId: String?): PendingIntent {
        val intent = Intent(context, NotificationDismissReceiver::class.java)
        intent.putExtra("ellevex.android.notificationId", messageId)
        return PendingIntent.getBroadcast(context.applicationContext, 2, intent,
                PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Starts from the default notification sound. A named sound replaces it only when
     * findSoundResourceId returns something other than -1, giving an android.resource URI built
     * from the package name and that id.
     */
    private fun resolveSoundUri(sound: String?): Uri {
        var uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        sound?.let {
            val id = AndroidUtils.findSoundResourceId(it)
            if (id != -1) {
                uri = Uri.parse("android.resource://${context.packageName}/$id")
            }
        }
        return uri
    }

    private fun showNotification(notification: RemoteMessage.Notification,
                                 messageId: String?,
                                 action: String?) {
        try {
            val sound = notification.sound
            val body = notification.body
            val clickAction = notification.clickAction

            Logger.logInfoTagged(TAG, "NotificationPayload > body: $body, sound: $sound, clickAction: $clickAction")

            Logger.logInfoTagged(TAG, "showNotification: $body")
            Logger.logInfoTagged(TAG, "Notification messageId: $messageId")
            Logger.logInfoTagged(TAG, "Notification sound: $sound")
            Logger.logInfoTagged(TAG, "Notification action: $action")

            // Only a non-empty click action starting with "http" opens a view intent, and "https"
            // values also match. Null, empty or other values fall through to the main activity.
            val resultIntent: Intent? = if (clickAction != null && clickAction.isNotEmpty() && clickAction.startsWith("http")) {
                Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(clickAction)
                    putExtra("ellevex.android.notificationId", messageId)
                }
            } else {
                // The main activity is loaded by name at runtime. If the class is absent,
                // resultIntent is null and no notification is posted.
                val activityClass: Class<*>? = try {
                    Class.forName("ellevex.android.activities.MainActivity")
                } catch (e: ClassNotFoundException) {
                    null
                }
                activityClass?.let { mainActivityClass ->
                    Intent(context, mainActivityClass).apply {
                        // CLEAR_TOP removes any activities above an existing main activity
                        // instance so it receives this intent.
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        putExtra("ellevex.android.notificationId", messageId)
                        // Only the activity intent carries the action extra; the browser intent
                        // never does.
                        action?.let { putExtra("action", it) }
                    }
                }
            }

            resultIntent?.let {
                // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
                // PendingIntent whose extras follow the newest message. FLAG_ONE_SHOT lets it fire
                // once.
                val resultPendingIntent = PendingIntent.getActivity(context, 0, it,
                        PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)

                val soundUri = resolveSoundUri(sound)

                // Configure notification
                val builder = NotificationCompat.Builder(context, "default").apply {
                    setSmallIcon(R.drawable.ic_tipico_t)
                    setContentTitle(context.getString(de.valvidex.sdk.R.string.app_name))
                    setContentText(body)
                    setAutoCancel(true)
                    setSound(soundUri)
                    // Swiping the notification away triggers the dismiss broadcast that ends in
                    // logDismissed.
                    setDeleteIntent(createDismissIntent(context, messageId))
                    setContentIntent(resultPendingIntent)
                }

                // Show notification
                (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                        .notify(2, builder.build())
            }
        } catch (e: Exception) {
            // Any failure while building or posting is reported and swallowed, so it does not
            // reach the caller.
            crashlyticsManager.logException(e)
        }
    }

    /**
     * Handles the notification id and action extras of an intent opened from a notification.
     */
    fun handleNotificationIntent(intent: Intent,
                                 listener: PageUrlListener) {
        Logger.logInfoTagged(TAG, "Handling push notification with intent.")
        // The id is removed after logging so that handling the same intent again does not log a
        // second open.
        intent.getStringExtra("ellevex.android.notificationId")?.let { messageId ->
            Logger.logInfoTagged(TAG, "HandleNotification -> MessageId -> $messageId")
            logOpened(messageId)
            intent.removeExtra("ellevex.android.notificationId")
        }
        // An empty action stays on the intent and is ignored. A non-empty one is removed before
        // the listener sees it, so it is not replayed.
        intent.getStringExtra("action")?.let { action ->
            if (action.isNotEmpty()) {
                Logger.logInfoTagged(TAG, "HandleNotification -> action -> $action")
                // Reset the action
                intent.removeExtra("action")

                listener.onPageUrl(action)
            }
        }
    }

    /**
     * Handles a push message received by the messaging service; the action is read from the data payload.
     */
    fun handleRemoteMessage(remoteMessage: RemoteMessage) {
        Logger.logInfoTagged(TAG, "Handling push notification with via TipicoFirebaseMessagingService.")
        val notification = remoteMessage.notification
        val data = remoteMessage.data

        val messageId = remoteMessage.messageId
        var action: String? = null
        // Map.getOrDefault exists only from API 24. Below that, action stays null and a tap opens
        // the main activity without an action extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                action = data.getOrDefault("action", null)
            } catch (e: Exception) {
                // The failure is only logged, and the notification is still shown without an
                // action.
                crashlyticsManager.log(e.message ?: "")
            }
        }
        // Data-only messages, with no notification payload, are neither logged as received nor
        // shown.
        notification?.let {
            logReceived(messageId)
            showNotification(it, messageId, action)
        }
    }

    companion object {
        private const val TAG = "a"
        /**
         * Shared by every instance and read by the static log methods. Until a handler is
         * constructed it is null and events are dropped.
         */
        private var analytics: TrackingManager? = null

        /**
         * Public so NotificationDismissReceiver can log without a handler instance. A null id
         * sends the event without parameters.
         */
        fun logDismissed(messageId: String?) {
            val params = ArrayMap<String, String>().apply {
                messageId?.let { put("notification_id", it) }
            }
            analytics?.trackEventWithParams("notification_dismiss_tp", params)
        }

        private fun logOpened(messageId: String?) {
            val params = ArrayMap<String, String>().apply {
                messageId?.let { put("notification_id", it) }
            }
            analytics?.trackEventWithParams("notification_open_tp", params)
        }

        private fun logReceived(messageId: String?) {
            val params = ArrayMap<String, String>().apply {
                messageId?.let { put("notification_id", it) }
            }
            analytics?.trackEventWithParams("notification_receive_tp", params)
        }
    }
}
