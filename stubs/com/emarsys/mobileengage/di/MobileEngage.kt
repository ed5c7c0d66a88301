// Stand-in for the internal dependency container of the Emarsys CRM SDK, which no registry serves:
// only the SDK handler, the device info flag and the push token holder that the app reaches.
package com.emarsys.mobileengage.di

class MobileEngageComponent {
    val coreSdkHandler = CoreSdkHandler()
    val deviceInfo = DeviceInfo()
    val pushInternal = PushInternal()

    class CoreSdkHandler {
        fun post(runnable: Runnable) = runnable.run()
    }

    class DeviceInfo {
        val isAutomaticPushSendingEnabled: Boolean = true
    }

    class PushInternal {
        @Volatile
        var pushToken: String? = null
            private set

        fun setPushToken(pushToken: String?, completionListener: com.emarsys.core.api.result.CompletionListener?) {
            this.pushToken = pushToken
            completionListener?.onCompleted(null)
        }
    }
}

private val component = MobileEngageComponent()

fun mobileEngage(): MobileEngageComponent = component
