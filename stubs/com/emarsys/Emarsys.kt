// Stand-in for the Emarsys CRM SDK facade (com.emarsys:emarsys-sdk), which no registry serves.
// It keeps what the app gives it (configuration, contact, push token) and hands deep-link events
// of tracked intents to the registered in-app event handler; nothing is sent anywhere.
package com.emarsys

import android.app.Activity
import android.content.Intent
import com.emarsys.config.EmarsysConfig
import com.emarsys.core.api.result.CompletionListener
import com.emarsys.mobileengage.api.event.EventHandler
import com.emarsys.mobileengage.di.mobileEngage
import org.json.JSONObject

object Emarsys {
    @Volatile
    var setupConfig: EmarsysConfig? = null
        private set

    @Volatile
    var contactFieldId: Int? = null
        private set

    @Volatile
    var contactFieldValue: String? = null
        private set

    val push = Push()
    val inApp = InApp()
    val config = Config()

    @JvmStatic
    fun setup(config: EmarsysConfig) {
        this.setupConfig = config
    }

    @JvmStatic
    fun setContact(contactFieldId: Int, contactFieldValue: String, completionListener: CompletionListener?) {
        check(setupConfig != null) { "Emarsys.setup was not called" }
        this.contactFieldId = contactFieldId
        this.contactFieldValue = contactFieldValue
        completionListener?.onCompleted(null)
    }

    @JvmStatic
    fun clearContact() {
        contactFieldId = null
        contactFieldValue = null
    }

    /** A tracked intent with a data URI is a deep link: it reaches the in-app handler as a "DeepLink" event. */
    @JvmStatic
    fun trackDeepLink(activity: Activity, intent: Intent) {
        check(setupConfig != null) { "Emarsys.setup was not called" }
        val url = intent.data?.toString() ?: return
        inApp.eventHandler?.handleEvent(activity, "DeepLink", JSONObject().put("url", url))
    }

    class Push {
        @Volatile
        var eventHandler: EventHandler? = null
            private set

        val pushToken: String?
            get() = mobileEngage().pushInternal.pushToken

        fun setNotificationEventHandler(handler: EventHandler) {
            eventHandler = handler
        }

        fun clearPushToken() {
            mobileEngage().pushInternal.setPushToken(null, null)
        }
    }

    class InApp {
        @Volatile
        var eventHandler: EventHandler? = null
            private set

        fun setEventHandler(handler: EventHandler) {
            eventHandler = handler
        }
    }

    class Config {
        fun changeApplicationCode(applicationCode: String?, completionListener: CompletionListener?) {
            setupConfig = setupConfig?.let { EmarsysConfig.Builder().application(it.application).applicationCode(applicationCode).build() }
            completionListener?.onCompleted(null)
        }
    }
}
