/*
 * Wraps the Emarsys SDK behind the manager interface. emarsysInit sets up the SDK with an
 * application code chosen by product type, then registers one deep link handler for in-app and
 * push events. emarsysDeactivate clears the contact, the push token and the application code. The
 * tracking, contact and push token calls first ask the settings store whether the integration is
 * active and go ahead only on an explicit true. SDK IllegalStateException or NullPointerException
 * is sent to the crash reporter together with a second, labelled exception instead of propagating.
 */
package ellevex.android.manager.emarsys

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.emarsys.Emarsys
import com.emarsys.config.EmarsysConfig
import com.emarsys.core.api.result.CompletionListener
import com.emarsys.mobileengage.di.mobileEngage
import de.tipico.games.BuildConfig
import ellevex.android.app.AbstractApplication
import ellevex.android.core.manager.SettingsStore
import ellevex.android.core.utils.AppConfig
import ellevex.android.core.utils.Logger
import ellevex.android.core.utils.ProductType
import ellevex.android.manager.crashlytics.CrashReporter

class EmarsysManagerImpl(private val reThinkPreferencesManager: SettingsStore, private val crashlyticsManager: CrashReporter, private val appContext: Context) : EmarsysManager {
    /**
     * A single handler instance is both registered with the SDK and exposed to callers, so deep
     * links reach whoever observes its LiveData.
     */
    private val eventHandler = DeepLinkEventHandler()

    override val emarsysEventHandler: DeepLinkEventHandler
        get() = eventHandler

    fun emarsysActivate() {
        // Product types other than SPORT, CASINO and B6 get no code, so for them the SDK is never
        // set up and no handler is registered.
        val applicationCode = when (AppConfig.getProductType()) {
            ProductType.SPORT -> "SPORT_APPLICATION_CODE"
            ProductType.CASINO -> "CASINO_APPLICATION_CODE"
            ProductType.B6 -> "B6_APPLICATION_CODE"
            else -> null
        }
        applicationCode?.let {
            val builder = EmarsysConfig.Builder()
            builder.application(AbstractApplication.getInstance())
            builder.applicationCode(applicationCode)

            Emarsys.setup(builder.build())
            // Registered right after setup, so the handler is attached only when the SDK was
            // configured.
            emarsysEventHandlerInit()
        }
    }

    fun emarsysDeactivate() {
        Emarsys.clearContact()
        Emarsys.push.clearPushToken()
        // Passes null as the application code; the empty listener discards the outcome, so a
        // failure here is not reported.
        Emarsys.config.changeApplicationCode(null, CompletionListener { })
    }

    fun emarsysEventHandlerInit() {
        Emarsys.inApp.setEventHandler(eventHandler)
        Emarsys.push.setNotificationEventHandler(eventHandler)
    }

    /**
     * Activates; an activated SDK gets the event handler too.
     */
    override fun emarsysInit() {
        emarsysActivate()
    }

    override fun emarsysTrackDeepLink(activity: Activity, intent: Intent) {
        // The check is asynchronous: tracking runs inside the callback, and a null or false answer
        // skips it.
        reThinkPreferencesManager.isEmarSysActive { isEmarSysActive ->
            if (isEmarSysActive == true) {
                try {
                    Emarsys.trackDeepLink(activity, intent)
                } catch (exception: IllegalStateException) {
                    crashlyticsManager.logException(exception)
                    crashlyticsManager.logException(Exception("Emarsys.trackDeepLink IllegalStateException"))
                } catch (exception: NullPointerException) {
                    crashlyticsManager.logException(exception)
                    crashlyticsManager.logException(Exception("Emarsys.trackDeepLink NullPointerException"))
                }
            }
        }
    }

    override fun emarsysSetContact(contactId: String) {
        // Uses the same product gate as activation, so a contact is set only where the SDK could
        // have been set up.
        when (AppConfig.getProductType()) {
            ProductType.SPORT, ProductType.CASINO, ProductType.B6 -> {
                reThinkPreferencesManager.isEmarSysActive { isEmarSysActive ->
                    if (isEmarSysActive == true) {
                        try {
                            // Debug builds use field id 436 and other build types 437. Errors
                            // arrive only through the listener and are logged by message; a null
                            // cause or message logs nothing.
                            Emarsys.setContact(if (BuildConfig.BUILD_TYPE == "debug") emarSysContactFieldId4esp else emarSysContactFieldId4dax, contactId, CompletionListener { cause ->
                                cause?.message?.let { message ->
                                    Logger.logInfoTagged("JavaScriptInterface setSetting", "Emarsys.setContact error: $message")
                                }
                            })
                        } catch (exception: IllegalStateException) {
                            crashlyticsManager.logException(exception)
                            crashlyticsManager.logException(Exception("Emarsys.setContact IllegalStateException"))
                        } catch (exception: NullPointerException) {
                            crashlyticsManager.logException(exception)
                            crashlyticsManager.logException(Exception("Emarsys.setContact NullPointerException"))
                        }
                    }
                }
            }
            else -> Unit
        }
    }

    override fun emarsysPushSetPushToken(token: String) {
        reThinkPreferencesManager.isEmarSysActive { isEmarSysActive ->
            if (isEmarSysActive == true) {
                try {
                    // The token is handed to the SDK's core handler thread with a null completion
                    // listener, and it is sent only when automatic push sending is enabled in
                    // device info.
                    mobileEngage().coreSdkHandler.post(Runnable {
                        if (mobileEngage().deviceInfo.isAutomaticPushSendingEnabled) {
                            mobileEngage().pushInternal.setPushToken(token, null)
                        }
                    })
                } catch (exception: IllegalStateException) {
                    crashlyticsManager.logException(exception)
                    crashlyticsManager.logException(Exception("Emarsys.push.pushToken IllegalStateException"))
                } catch (exception: NullPointerException) {
                    crashlyticsManager.logException(exception)
                    crashlyticsManager.logException(Exception("Emarsys.push.pushToken NullPointerException"))
                }
            }
        }
    }
}

/**
 * Contact field id that setContact uses outside debug builds.
 */
const val emarSysContactFieldId4dax: Int = 437

/**
 * Contact field id that setContact uses in debug builds.
 */
const val emarSysContactFieldId4esp: Int = 436
