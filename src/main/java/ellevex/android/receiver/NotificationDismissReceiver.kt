/*
 * Handles the broadcast sent when a pushed notification is swiped away by reading the id put into
 * the delete intent and passing it to the handler's static dismiss logger.
 */
package ellevex.android.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import ellevex.android.core.utils.Logger
import ellevex.android.service.PushNotificationHandler

class NotificationDismissReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Logger.logInfoTagged(TAG, "Received a broadcast intent Dismiss-Notification")
        // When the id is null, logDismissed sends the event with no notification_id parameter.
        val messageId = intent.getStringExtra("ellevex.android.notificationId")
        PushNotificationHandler.logDismissed(messageId)
    }

    companion object {

        private val TAG = NotificationDismissReceiver::class.java.simpleName
    }
}
