// Stand-in for EmarsysMessagingServiceUtils of the Emarsys CRM SDK, which no registry serves.
// A CRM push carries the "ems_msg" data key; handled messages are kept, as no notification is built.
package com.emarsys.service

import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import java.util.concurrent.CopyOnWriteArrayList

object EmarsysMessagingServiceUtils {
    val handledMessages: MutableList<RemoteMessage> = CopyOnWriteArrayList()

    @JvmStatic
    fun isMobileEngageMessage(remoteMessageData: Map<String, String?>): Boolean = remoteMessageData.containsKey("ems_msg")

    @JvmStatic
    fun handleMessage(context: Context, remoteMessage: RemoteMessage): Boolean {
        if (!isMobileEngageMessage(remoteMessage.data)) return false
        handledMessages.add(remoteMessage)
        return true
    }
}
