/*
 * Contract for the Emarsys wrapper: setup, deep link tracking, push token and contact
 * registration, and the handler exposing deep links.
 */
package ellevex.android.manager.emarsys

import android.app.Activity
import android.content.Intent

interface EmarsysManager {
    val emarsysEventHandler: DeepLinkEventHandler

    fun emarsysTrackDeepLink(activity: Activity, intent: Intent)

    fun emarsysInit()

    fun emarsysPushSetPushToken(token: String)

    fun emarsysSetContact(contactId: String)

    companion object
}
