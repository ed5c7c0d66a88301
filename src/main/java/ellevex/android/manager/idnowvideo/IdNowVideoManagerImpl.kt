/*
 * Starts the video identification SDK for a transaction token and turns the activity result it
 * returns into JavaScript snippets for a web page, delivered through a StringCallback.
 * setJsEmitterCommunication must be called before any other method, since each reporting path
 * reads the lateinit callback. The host activity is expected to forward its onActivityResult
 * arguments to proceedIdNowVideoResult, the only place success and cancellation are reported;
 * idNowVideoAuthorize itself reports only exceptions thrown while starting.
 */
package ellevex.android.manager.idnowvideo

import android.app.Activity
import android.content.Intent
import de.valvidex.sdk.IDnowSDK
import org.json.JSONObject
import ellevex.android.activities.StringCallback
import ellevex.android.core.utils.Logger
import ellevex.android.utils.AndroidUtils

class IdNowVideoManagerImpl : IdNowVideoManager {
    /**
     * Gates support reporting, starting and result handling together; it is fixed at true here.
     */
    private val allowIdNowVideo = true
    private lateinit var jsEmitter: StringCallback

    override fun setJsEmitterCommunication(jsEmitter: StringCallback) {
        this.jsEmitter = jsEmitter
    }

    override fun confirmIDNowVideoSupport() {
        val script = "nativeBridge.android.idNow.putIsIdNowSdkSupported && nativeBridge.android.idNow.putIsIdNowSdkSupported($allowIdNowVideo)"
        jsEmitter.onResult(script)
    }

    override fun idNowVideoAuthorize(transactionToken: String, activity: Activity) {
        if (allowIdNowVideo) {
            // Any exception from the SDK is printed and reported to the page as an error
            // for this attempt.
            try {
                // Options and the token are set before start, and start reads the token back from
                // the SDK rather than using the parameter directly.
                IDnowSDK.getInstance().initialize(activity, companyId)
                IDnowSDK.setShowVideoOverviewCheck(true, activity)
                IDnowSDK.setShowErrorSuccessScreen(true, activity)
                IDnowSDK.setTransactionToken(transactionToken, activity)
                IDnowSDK.getInstance().start(IDnowSDK.getTransactionToken(activity))
            } catch (e: Exception) {
                e.printStackTrace()
                jsEmitter.onResult("nativeBridge.android.idNow.idNowAuthorization.error && nativeBridge.android.idNow.idNowAuthorization.error(${JSONObject.quote(e.message.toString())})")
            }
        }
    }

    override fun proceedIdNowVideoResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with another request code or with no Intent are ignored, so the page gets no
        // script for them.
        if (requestCode == 2 && data != null && allowIdNowVideo) {
            val tt = data.getStringExtra("resultDataTransactionToken")
            // Result code 1 reports an error with the SDK's error text, 2 reports success, 3
            // reports cancellation without passing the error on, and any other code reports an
            // error.
            when (resultCode) {
                1 -> {
                    val error = data.getStringExtra("resultDataError")
                    Logger.logWtfTagged(IdNowVideoManager.tagHolder.TAG, "idNow Video FAILED, transaction token: $tt, error: $error")
                    AndroidUtils.helpers.logMessage("idNow Video FAILED, transaction token: $tt, error: $error", 1)

                    // A missing error extra becomes the literal text "null" inside the quoted JS
                    // string.
                    jsEmitter.onResult("nativeBridge.android.idNow.idNowAuthorization.error && nativeBridge.android.idNow.idNowAuthorization.error(${JSONObject.quote(error.toString())})")
                }
                2 -> {
                    Logger.logWtfTagged(IdNowVideoManager.tagHolder.TAG, "idNow Video SUCCESS, transaction token: $tt")
                    AndroidUtils.helpers.logMessage("idNow Video SUCCESS, transaction token: $tt", 1)

                    jsEmitter.onResult("nativeBridge.android.idNow.idNowAuthorization.success && nativeBridge.android.idNow.idNowAuthorization.success()")
                }
                3 -> {
                    val error = data.getStringExtra("resultDataError")
                    Logger.logWtfTagged(IdNowVideoManager.tagHolder.TAG, "idNow Video CANCELLED, transaction token: $tt, error: $error")
                    AndroidUtils.helpers.logMessage("idNow Video CANCELLED, transaction token: $tt, error: $error", 1)

                    jsEmitter.onResult("nativeBridge.android.idNow.idNowAuthorization.cancelledByUser && nativeBridge.android.idNow.idNowAuthorization.cancelledByUser()")
                }
                else -> {
                    val error = data.getStringExtra("resultDataError")
                    Logger.logWtfTagged(IdNowVideoManager.tagHolder.TAG, "idNow Video OTHER failed, transaction token: $tt, error: $error")
                    AndroidUtils.helpers.logMessage("idNow Video OTHER failed, transaction token: $tt, error: $error", 1)

                    jsEmitter.onResult("nativeBridge.android.idNow.idNowAuthorization.error && nativeBridge.android.idNow.idNowAuthorization.error(${JSONObject.quote(error.toString())})")
                }
            }
        }
    }

    private val companyId: String get() {
        return "null"
    }
}
