/*
 * Drives the automatic identification SDK and reports each handled outcome to a web page by
 * passing JavaScript snippets to a StringCallback. The callback must be set first, because every
 * reporting path reads the lateinit field and would throw otherwise. idNowAutoInit decides from
 * the CPU architecture whether the SDK is used and stores that verdict in AppSettings.
 * idNowAutoAuthorize then starts an ident with this object as listener, and onIdentResult turns
 * the SDK's answer into a success, cancel or error script. confirmIDNowAutoSupport reads the
 * stored verdict back.
 */
package ellevex.android.manager.idnowauto

import android.app.Activity
import de.valvidex.core.IDnowConfig
import de.valvidex.core.IDnowResult
import de.valvidex.core.IDnowSDK
import org.json.JSONObject
import ellevex.android.activities.StringCallback
import ellevex.android.core.utils.Logger
import ellevex.android.utils.AndroidUtils
import ellevex.android.utils.AppSettings

class IdNowAutoManagerImpl(private val appSettings: AppSettings) : IdNowAutoManager, IDnowSDK.IDnowResultListener {
    /**
     * Stays null until idNowAutoInit runs on a supported architecture; null means identification
     * is unavailable.
     */
    private var idNowAutoSdk: IDnowSDK? = null
    private lateinit var jsEmitter: StringCallback

    override fun setJsEmitterCommunication(jsEmitter: StringCallback) {
        this.jsEmitter = jsEmitter
    }

    /**
     * Each snippet guards the call with `fn && fn()`, so a page lacking the handler evaluates to
     * false instead of throwing. Status codes other than the three handled produce no script.
     */
    private fun proceedIdNowAutoResult(result: IDnowResult?) {
        if (result != null) {
            when (result.iDnowStatusCode) {
                IDnowResult.IDnowStatusCode.FINISHED -> {
                    Logger.logWtfTagged(IdNowAutoManager.tagHolder.TAG, "idNow Auto FINISHED")
                    AndroidUtils.helpers.logMessage("idNow Auto identification FINISHED :)", 1)
                    jsEmitter.onResult("nativeBridge.android.idNow.idNowAutoIdentAuthorization.success && nativeBridge.android.idNow.idNowAutoIdentAuthorization.success()")
                }
                IDnowResult.IDnowStatusCode.CANCELLED -> {
                    Logger.logWtfTagged(IdNowAutoManager.tagHolder.TAG, "idNow Auto CANCELLED")
                    AndroidUtils.helpers.logMessage("idNow Auto identification CANCELLED", 1)
                    jsEmitter.onResult("nativeBridge.android.idNow.idNowAutoIdentAuthorization.cancelledByUser && nativeBridge.android.idNow.idNowAutoIdentAuthorization.cancelledByUser()")
                }
                IDnowResult.IDnowStatusCode.ERROR -> {
                    val message = result.message
                    Logger.logWtfTagged(IdNowAutoManager.tagHolder.TAG, "idNow Auto ERROR, message: $message")
                    AndroidUtils.helpers.logMessage("idNow Auto identification ERROR, message: $message", 1)
                    // JSONObject.quote yields a quoted, escaped JS string literal; a null message
                    // becomes the text "null".
                    jsEmitter.onResult("nativeBridge.android.idNow.idNowAutoIdentAuthorization.error && nativeBridge.android.idNow.idNowAutoIdentAuthorization.error(${JSONObject.quote(message.toString())})")
                }
                else -> {}
            }
        } else {
            Logger.logWtfTagged(IdNowAutoManager.tagHolder.TAG, "idNow Auto ERROR, null IDnowResult")
            AndroidUtils.helpers.logMessage("idNow Auto identification ERROR, null IDnowResult", 1)
            jsEmitter.onResult("nativeBridge.android.idNow.idNowAutoIdentAuthorization.error && nativeBridge.android.idNow.idNowAutoIdentAuthorization.error(\"null IDnowResult\")")
        }
    }

    override fun confirmIDNowAutoSupport() {
        val script = "nativeBridge.android.idNow.putIsIdNowAutoIdentSdkSupported && nativeBridge.android.idNow.putIsIdNowAutoIdentSdkSupported(${appSettings.isIdnowAutoSupport})"
        jsEmitter.onResult(script)
    }

    override fun idNowAutoAuthorize(identId: String) {
        // With no SDK instance the call only logs, and the page receives no script.
        idNowAutoSdk?.startIdent(identId, this) ?: AndroidUtils.helpers.logMessage("idNow Auto identification HAS BEEN NOT INITIALIZED")
    }

    override fun idNowAutoInit(activity: Activity) {
        val config = IDnowConfig.Builder.getInstance().build()

        // The SDK is only enabled on architectures that neither start with "i" nor contain "x86_64"
        val arch = System.getProperty("os.arch") ?: "i"
        if (arch.startsWith("i") || arch.contains("x86_64")) {
            appSettings.setIdnowAutoSupport(false)
            AndroidUtils.helpers.logMessage("idNow Auto identification NOT INITIALIZED")
            idNowAutoSdk = null
        } else {
            appSettings.setIdnowAutoSupport(true)
            AndroidUtils.helpers.logMessage("idNow Auto identification INITIALIZED")
            idNowAutoSdk = IDnowSDK.getInstance()
        }

        // Runs only in the supported branch, since the instance is null otherwise.
        idNowAutoSdk?.initialize(activity, config)
    }

    override fun onIdentResult(result: IDnowResult?) {
        proceedIdNowAutoResult(result)
    }
}
