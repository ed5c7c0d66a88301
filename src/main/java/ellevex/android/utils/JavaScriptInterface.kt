/*
 * Exposes native operations to the page in a WebView through methods marked @JavascriptInterface,
 * on top of ReThinkJsBridge, which supplies the shared collaborators. Bridge calls arrive on the
 * WebView's background thread, so handlers that touch the activity or its views move to the main
 * thread with CoroutineScope(Dispatchers.Main).launch. Data comes in as JSON strings parsed with
 * org.json or Gson and is written into appSettings, state, the preference stores and the managers.
 * Data goes back out only asynchronously, as javascript: strings handed to jsEmitter or through
 * activity.sendDataToJs. Several handlers catch parse failures and log them instead of letting
 * them reach the page.
 */
package ellevex.android.utils

import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import de.tipico.games.R
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import ellevex.android.activities.MainActivity
import ellevex.android.activities.StringCallback
import ellevex.android.core.integrations.Integration
import ellevex.android.core.manager.SettingsStore
import ellevex.android.core.utils.AppConfig
import ellevex.android.core.utils.Logger
import ellevex.android.customerCard.CustomerCardScreen
import ellevex.android.fingerprint.FingerprintPresenter
import ellevex.android.manager.biometric.AuthManager
import ellevex.android.manager.crashlytics.CrashReporter
import ellevex.android.manager.emarsys.EmarsysManager
import ellevex.android.manager.idnowauto.IdNowAutoManager
import ellevex.android.manager.idnowvideo.IdNowVideoManager
import ellevex.android.manager.rethink.ReThinkJsBridge as ReThinkJsEmitter
import ellevex.android.tracking.TrackingManager

/**
 * Every constructor argument except jsEmitter is forwarded to ReThinkJsBridge, and members used
 * below such as state, appSettings, activity and preferences come from that base; jsEmitter is
 * kept here only to send stored login values back to the page.
 */
class JavaScriptInterface(
            activity: MainActivity,
            private val jsEmitter: StringCallback,
            fingerprintController: FingerprintPresenter,
            customerCardManager: CustomerCardScreen,
            state: AppState,
            appSettings: AppSettings,
            preferences: PreferenceStore,
            crashlyticsManager: CrashReporter,
            idNowVideoManager: IdNowVideoManager,
            idNowAutoManager: IdNowAutoManager,
            systemServicesWrapper: Integration,
            analyticsEvents: TrackingManager,
            biometricReThinkPreferencesManager: AuthManager,
            reThinkPreferencesManager: SettingsStore,
            emarsysManager: EmarsysManager,
            reThinkJSEmitter: ReThinkJsEmitter,
            applicationUtils: CallbackFlagSink,
            context: Context
) : ReThinkJsBridge(
            activity,
            fingerprintController,
            customerCardManager,
            state,
            appSettings,
            preferences,
            crashlyticsManager,
            idNowVideoManager,
            idNowAutoManager,
            systemServicesWrapper,
            analyticsEvents,
            biometricReThinkPreferencesManager,
            reThinkPreferencesManager,
            emarsysManager,
            reThinkJSEmitter,
            applicationUtils,
            context
) {

    /**
     * Built once from the activity and used by openInBrowser to hand URLs that passed both checks
     * to an outside app.
     */
    private val browserOpener = ExternalLinkOpener(activity)

    companion object {
        // Log tag derived from the class name, shared by most log calls in this class.
        val TAG: String = JavaScriptInterface::class.java.simpleName
    }

    /**
     * True when state.isAppRated is false or the PUSH_TUTORIAL_VIEWED preference is set; e.g.
     * isAppRated true with the preference unset (default false) gives false and logs the skip
     * message. Only showTouchIDEnablePrompt uses it as a gate.
     */
    private fun isPushTutorialDone(): Boolean {
        return (!state.isAppRated || this.preferences.getBoolean("PUSH_TUTORIAL_VIEWED", false)).also { ok ->
            if (!ok) Logger.logInfoTagged(TAG, "Push tutorial is not yet seen. -- skip --")
        }
    }

    @JavascriptInterface
    fun AppGlobalUsername(username: String?) {
        // A null name from the page is ignored; any other value goes to the customer card screen.
        username?.let(customerCardManager::showUsername)
    }

    /**
     * API to clear the web view cache from Javascript code.
     * It will be intended to use during debugging so it will work
     * only when debugging is enabled.
     */
    @JavascriptInterface
    fun clearWebViewCacheDebug() {
        // Without the debug flag the call only logs and clears nothing.
        if (AppConfig.isDebugEnabled) {
            Logger.logInfoTagged(TAG, "clearWebViewCache called from JS")
            // The activity is touched on the main thread because bridge calls arrive on a
            // background thread.
            CoroutineScope(Dispatchers.Main).launch {
                activity.clearWebCache()
            }
        } else
            Logger.logInfoTagged(TAG, "clearWebViewCache call from JS: Disallowed")
    }

    @JavascriptInterface
    fun deletePassword() = appSettings.clearPassword()

    @JavascriptInterface
    fun deleteUsername() = appSettings.clearUsername()

    /**
     * Exposed to the page as getPassword(); the getter returns nothing and instead launches a
     * coroutine whose result reaches the page later through jsEmitter, so the page receives the
     * value only when login.putPasswordIntoBrowserLocalStorage is invoked.
     */
    @get:JavascriptInterface
    val password: Unit
        get() {
            CoroutineScope(Dispatchers.Main).launch {
                val password = appSettings.getPassword()
                // The value is quoted as a JS string literal so quotes in it cannot break the script
                jsEmitter.onResult("javascript: login.putPasswordIntoBrowserLocalStorage && login.putPasswordIntoBrowserLocalStorage(${JSONObject.quote(password)})")
            }
        }

    @get:JavascriptInterface
    val quickLogin: Unit
        get() {
            CoroutineScope(Dispatchers.Main).launch {
                val quickLogin = appSettings.getQuickLogin()
                // Same reply pattern as password: the leading check skips the call when the page
                // has no such function on login, and JSONObject.quote escapes the value.
                jsEmitter.onResult("javascript: login.putQuickLoginIntoBrowserLocalStorage && login.putQuickLoginIntoBrowserLocalStorage(${JSONObject.quote(quickLogin)})")
            }
        }

    @get:JavascriptInterface
    val username: Unit
        get() {
            CoroutineScope(Dispatchers.Main).launch {
                val username = appSettings.getUsername()
                jsEmitter.onResult("javascript: login.putUsernameIntoBrowserLocalStorage && login.putUsernameIntoBrowserLocalStorage(${JSONObject.quote(username)})")
            }
        }

    /**
     * Both fingerprint checks delegate to AndroidUtils with the activity and return their Boolean
     * to the page synchronously, unlike the getters above.
     */
    @JavascriptInterface
    fun isTouchIDEnabled() = AndroidUtils.isFingerprintReady(activity)

    @JavascriptInterface
    fun isTouchIDSetup() = AndroidUtils.isFingerprintSupported(activity)

    @JavascriptInterface
    fun openInBrowser(jsonString: String) {
        Logger.logInfoTagged(TAG, "Trying to open URL in native default browser")
        // Returns silently when the JSON cannot be parsed or has no non-null url key.
        parseJsonObject(jsonString)?.takeIf { !it.isNull("url") }?.also { jsonObject ->
            try {
                jsonObject.getString("url").also { url ->
                    if (URLUtil.isValidUrl(url) && UrlClassifier.isKnownUrl(url, this.state)) {
                        browserOpener.openExternally(url)
                        Logger.logInfoTagged(TAG, "Opened URL: $url in native default browser")
                    } else {
                        Logger.logInfoTagged(TAG, "Invalid url: $url")
                    }
                }
            } catch (e: JSONException) {
                Logger.logErrorTagged(TAG, "Unable to get url attribute", e)
            }
        }
    }

    /**
     * API to reload the web view from Javascript code.
     * It will be intended to use during debugging so it will work
     * only when debugging is enabled.
     */
    @JavascriptInterface
    fun reloadWebViewDebug() {
        if (AppConfig.isDebugEnabled) {
            Logger.logInfoTagged(TAG, "reloadWebViewDebug called from JS")
            CoroutineScope(Dispatchers.Main).launch {
                activity.reloadWebView()
            }
        } else
            Logger.logInfoTagged(TAG, "reloadWebViewDebug call from JS: Disallowed")
    }

    @JavascriptInterface
    fun setEvidonConsent(jsonString: String) {
        Logger.logInfoTagged(TAG, "setEvidonConsent called from JS: $jsonString")
        try {
            // The raw string passes through unquoteJson before being parsed into an object; a null
            // result leaves all three flags untouched.
            parseJsonObject(unquoteJson(jsonString))?.let { rawJson ->
                val adjust = if (rawJson.has("adjust")) {
                    rawJson.getBoolean("adjust")
                } else {
                    false
                }
                this.reThinkPreferencesManager.setAdjustActive(adjust)

                val oneSignal = if (rawJson.has("oneSignal")) {
                    rawJson.getBoolean("oneSignal")
                } else {
                    false
                }
                this.reThinkPreferencesManager.setOneSignalActive(oneSignal)
                // The oneSignal flag is written both to the preference store and to
                // applicationUtils.
                applicationUtils.setFlag(oneSignal)

                val emarsys = if (rawJson.has("emarsys")) {
                    rawJson.getBoolean("emarsys")
                } else {
                    false
                }
                // The emarsys value is stored from within the block given to isEmarSysActive, so
                // whether and when it is saved depends on that call.
                this.reThinkPreferencesManager.isEmarSysActive {
                    reThinkPreferencesManager.setEmarSysActive(emarsys)
                }
            }
        } catch (e: NullPointerException) {
            this.crashlyticsManager.logException(e)
            e.printStackTrace()
            Logger.logDebug(e.message)
        } catch (e: JSONException) {
            this.crashlyticsManager.logException(e)
            e.printStackTrace()
            Logger.logDebug(e.message)
        }
    }

    @JavascriptInterface
    fun setExternalUrl(url: String) {
        Logger.logInfoTagged(TAG, "Trying to setup external url: $url")
        try {
            // Gson reads the argument as a JSON string value that replaces state.whitelist; on a
            // syntax error the previous whitelist stays and the error is logged.
            val setExtUrl = Gson().fromJson(url, String::class.java)
            this.state.whitelist = setExtUrl
        } catch (ex: JsonSyntaxException) {
            Logger.logErrorTagged(TAG, "Unable to set external url: $url", ex)
        }
    }

    @JavascriptInterface
    fun setLoaded() {
        Logger.logInfoTagged(TAG, "setLoaded called from JS")
        // All of this runs on the main thread and is skipped entirely when the activity is
        // finishing.
        CoroutineScope(Dispatchers.Main).launch {
            if (!activity.isFinishing) {
                if (AppConfig.isDebugEnabled && state.isPushEnabled) {
                    AndroidUtils.logMessage("Set Loaded called from JS")
                }

                // The app is marked ready before the two IdNow managers confirm their support.
                activity.onAppReady()

                idNowVideoManager.confirmIDNowVideoSupport()
                idNowAutoManager.confirmIDNowAutoSupport()
            }
        }
    }

    @JavascriptInterface
    fun setPassword(value: String?) {
        // Gson decodes the value as a JSON string before it is stored; setQuickLogin and
        // setUsername follow the same pattern.
        val password = Gson().fromJson(value, String::class.java)
        appSettings.setPassword(password)
    }

    @JavascriptInterface
    fun setQuickLogin(value: String?) {
        val quickLogin = Gson().fromJson(value, String::class.java)
        appSettings.setQuickLogin(quickLogin)
    }

    @JavascriptInterface
    fun setSetting(json: String?) {
        // The rethink environment flag is cleared before parsing, so it is reset even when the
        // JSON is malformed.
        this.reThinkPreferencesManager.setRethinkEnvironment(false)
        Logger.logInfoTagged(TAG, "setSetting called from JS")
        try {
            // The array holds alternating keys and values; e.g. ["language","de","userId","42"]
            // handles language at i=0 and userId at i=2. Unknown keys are skipped, and an
            // odd-length array throws at getString(i + 1), which is caught and logged after the
            // earlier pairs were applied.
            val jsonArray = JSONArray(json)
            var i = 0
            while (i < jsonArray.length()) {
                val key: String = jsonArray.getString(i)
                val value = jsonArray.getString(i + 1)
                if ("language" == key) {
                    Logger.logInfoTagged("JavaScriptInterface setSetting", "language: $value")
                    appSettings.setFrontEndLanguage(value)

                    // After the stored language changes, the view model is asked to refresh.
                    this.activity.viewModel.refreshLanguage()
                }

                if ("customerUuid" == key) {
                    // customerUuid sets both the crash reporter's user id and the contact in
                    // emarsysManager.
                    crashlyticsManager.setUserId(value)
                    this.emarsysManager.emarsysSetContact(value)
                }

                if ("userId" == key) {
                    Logger.logInfoTagged("JavaScriptInterface setSetting", "userId: $value")
                    // userId hands the value to onLoginSuccess from the base class.
                    this.onLoginSuccess(value)
                }

                i += 2
            }
        } catch (e: JSONException) {
            Logger.logException(e)
        } catch (e: IndexOutOfBoundsException) {
            Logger.logException(e)
        } catch (e: NullPointerException) {
            this.crashlyticsManager.logException(e)
        }
    }

    @JavascriptInterface
    fun setUsername(value: String?) {
        val username = Gson().fromJson(value, String::class.java)
        appSettings.setUsername(username)
    }

    @JavascriptInterface
    fun shareScreenshot(jsonString: String) {
        CoroutineScope(Dispatchers.Main).launch {
            // url stays empty when parsing fails or the url key is missing; the screenshot is
            // still captured and shared.
            var url = ""
            if (!activity.isFinishing) {
                try {
                    val shareUrl = parseJsonObject(jsonString)?.getString("url") ?: ""
                    Logger.logVerbose("JavascriptInterface shareUrl: $shareUrl")
                    url = shareUrl
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // Each screenshot gets a new name from the current millisecond time, under the
                // Screenshots folder of AppDirectories.getExternalDir.
                val imagePath = AppDirectories.getExternalDir(context)?.absolutePath + "/Screenshots"
                val imageFileName = "sportapp_img${System.currentTimeMillis()}.png"
                // The capture reads activity.webViewContainer on the main thread, where the launch
                // above placed this work.
                val screenshotBitmap = ImageStorage.captureView(activity.webViewContainer)
                val file: File? = ImageStorage.saveBitmap(imagePath, imageFileName, screenshotBitmap)

                // Sharing happens only when saveBitmap returns a file.
                file?.also {
                    ImageStorage.shareImage(
                        activity,
                        url,
                        it,
                        activity.getString(R.string.share_betslip)
                    )
                }
            }
        }
    }

    @JavascriptInterface
    fun showAppGlobalData(jsonArrayString: String) {
        Logger.logWarningTagged("showAppGlobalData", jsonArrayString)
        try {
            // Characters up to and including space are trimmed from both ends before parsing; each
            // key then becomes a "key: value" line, e.g. {"a":1} yields "a: 1\n".
            val jsonObject = JSONObject(jsonArrayString.trim { it <= ' ' })
            val keysItr = jsonObject.keys()
            val sb = StringBuilder()
            while (keysItr.hasNext()) {
                val key = keysItr.next()
                Logger.logWarningTagged(TAG, "$key: ${jsonObject[key]}")

                sb.append(key)
                sb.append(": ")
                sb.append(jsonObject[key])
                sb.append("\n")
            }

            val data = sb.toString()
            // The text is built on the bridge thread, and only sending it to the page is posted to
            // the main thread.
            CoroutineScope(Dispatchers.Main).launch {
                activity.sendDataToJs(data)
            }
        } catch (e: JSONException) {
            Logger.logDebugTagged("showAppGlobalData", e.message)
        }
    }

    @JavascriptInterface
    fun showCustomerCards() = customerCardManager.show(activity)

    @JavascriptInterface
    fun showTouchIDEnablePrompt() {
        // Resets the rethink environment flag, as setSetting and showTouchIDLogin also do.
        reThinkPreferencesManager.setRethinkEnvironment(false)
        if (AppConfig.isDebugEnabled && state.isPushEnabled) {
            AndroidUtils.logMessage("showTouchIDEnablePrompt called from FE")
        }

        // isPushEnabled is set after the debug check above, so that check sees the earlier value.
        state.isPushEnabled = true

        // The enable screen is shown only when isPushTutorialDone returns true; otherwise only a
        // warning is logged.
        if (isPushTutorialDone()) {
            fingerprintController.showEnableFragment()
        } else
            Logger.logWarningTagged(TAG, "Can't show fingerprint enable because push tutorial is not yet seen. -- skip --")
    }

    @JavascriptInterface
    fun showTouchIDLogin(email: String) {
        reThinkPreferencesManager.setRethinkEnvironment(false)
        Logger.logDebugTagged("Tag", "showTouchIDLogin")
        try {
            // The email is decoded on the bridge thread; a JsonSyntaxException here is logged, and
            // neither a dialog nor an error callback follows.
            val emailValue = Gson().fromJson(email, String::class.java)
            Logger.logInfoTagged(TAG, "Trying to show TouchID login dialog with email: $emailValue")

            CoroutineScope(Dispatchers.Main).launch {
                if (!activity.isFinishing) {
                    // Failures while showing the dialog are caught inside the coroutine and sent
                    // to the crash reporter, because the outer catches have already returned by
                    // the time it runs.
                    try {
                        activity.viewModel.setHasUnread(false)
                        fingerprintController.showFingerprint(emailValue)
                    } catch (e: Exception) {
                        if (AppConfig.isDebugEnabled && state.isPushEnabled)
                            AndroidUtils.logMessage(e.message)

                        crashlyticsManager.logException(e)
                    }
                }
            }
        } catch (e: JsonSyntaxException) {
            if (AppConfig.isDebugEnabled && state.isPushEnabled)
                AndroidUtils.logMessage("JsonSyntaxException for email: $email")

            Logger.logErrorTagged(TAG, "Unable to show TouchID login dialog for user: $email", e)
        } catch (e: Exception) {
            Logger.logException(e)

            CoroutineScope(Dispatchers.Main).launch {
                if (!activity.isFinishing) {
                    if (AppConfig.isDebugEnabled && state.isPushEnabled)
                        AndroidUtils.logMessage(e.message)

                    fingerprintController.onError(7)
                }
            }
        }
    }

    @JavascriptInterface
    fun predictionSubmitted() {}
}
