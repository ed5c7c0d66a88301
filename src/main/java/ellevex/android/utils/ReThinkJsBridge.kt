package ellevex.android.utils

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.provider.Settings
import android.webkit.JavascriptInterface
import de.tipico.games.R
import java.io.IOException
import java.io.StreamTokenizer
import java.io.StringReader
import kotlinx.coroutines.Dispatchers
import org.json.JSONException
import org.json.JSONObject
import ellevex.android.activities.MainActivity
import ellevex.android.core.integrations.Integration
import ellevex.android.core.manager.SettingsStore
import ellevex.android.core.utils.Logger as AppLogger
import ellevex.android.customerCard.CustomerCardScreen
import ellevex.android.fingerprint.FingerprintPresenter
import ellevex.android.manager.biometric.AuthManager
import ellevex.android.manager.crashlytics.CrashReporter
import ellevex.android.manager.emarsys.EmarsysManager
import ellevex.android.manager.idnowauto.IdNowAutoManager
import ellevex.android.manager.idnowvideo.IdNowVideoManager
import ellevex.android.manager.rethink.ReThinkJsBridge as ReThinkJSEmitter
import ellevex.android.receiver.ChooserReceiver
import ellevex.android.tracking.TrackingManager

/**
 * JavaScript bridge interface for communication between native Android code
 * and the ReThink web application running in a WebView.
 *
 * This class exposes methods via [@JavascriptInterface] annotation that can be
 * called directly from JavaScript code running in the ReThink web app.
 *
 * Supported functionality includes:
 * - Biometric login (enable, disable, login, password and username storage)
 * - User management (logout, login tracking, customer identification)
 * - Share functionality (URL sharing with native share chooser)
 * - App configuration (language, notifications, permissions)
 * - IDnow identification flows
 * - App review prompts
 *
 * The bridge uses JSON for data exchange and reports native app state back to
 * the JS side through [ReThinkJSEmitter].
 */
open class ReThinkJsBridge(
    val activity: MainActivity,
    val fingerprintController: FingerprintPresenter,
    val customerCardManager: CustomerCardScreen,
    val state: AppState,
    val appSettings: AppSettings,
    val preferences: PreferenceStore,
    val crashlyticsManager: CrashReporter,
    val idNowVideoManager: IdNowVideoManager,
    val idNowAutoManager: IdNowAutoManager,

    private val systemServicesWrapper: Integration,
    private val analyticsEvents: TrackingManager,
    private val biometricReThinkPreferencesManager: AuthManager,
    val reThinkPreferencesManager: SettingsStore,
    val emarsysManager: EmarsysManager,
    private val reThinkJSEmitter: ReThinkJSEmitter,
    val applicationUtils: CallbackFlagSink,
    val context: Context,
) {

    /** Broadcast delivered to [ChooserReceiver] when a share target is picked. */
    private val chooserPendingIntent: PendingIntent
        get() = run {
            val chooserIntent = Intent(activity, ChooserReceiver::class.java)
            // Request code 0 with FLAG_UPDATE_CURRENT makes every read of this property resolve to
            // the same PendingIntent, updated in place rather than creating new ones. It is mutable,
            // since the chooser adds the picked component to it (Android 12 needs the flag said).
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            val intent = PendingIntent.getBroadcast(activity, 0, chooserIntent, flags)
            intent
        }

    /**
     * Returns `true` only if [object] is non-null and every key is a String whose
     * value in [object] is present and not null.
     */
    private fun <T> hasAllKeys(`object`: JSONObject?, vararg keys: T): Boolean {
        `object`?.let {
            // With no keys the loop is skipped and any non-null object passes.
            for (key in keys) {
                // A non-String key fails the whole check rather than being skipped.
                if (key !is String) {
                    return false
                }
                // isNull is true for absent keys as well as for JSON null values.
                if (it.isNull(key)) {
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * Starts biometric (fingerprint/face) login from the ReThink entry point.
     *
     * Marks the ReThink environment as active, then:
     * 1. Checks whether biometric login is enabled — if not, nothing else happens.
     * 2. Checks whether credentials are stored — if they are, shows the
     *    fingerprint prompt.
     *
     * @see getBiometricStatus for polling biometric/credentials-stored state without side effects.
     * @see AuthManager for the underlying biometric credential store.
     */
    @JavascriptInterface
    fun biometricLogin() {
        // The flag is set synchronously before the asynchronous checks, so it is already in place
        // when any callback below runs.
        reThinkPreferencesManager.setRethinkEnvironment(true)
        biometricReThinkPreferencesManager.isBiometricEnabled({ isBiometricLoginEnabled: Boolean ->
            if (isBiometricLoginEnabled) {
                biometricReThinkPreferencesManager.isCredentialsEmpty({ isCredentialsEmpty: Boolean ->
                    if (!isCredentialsEmpty) {
                        fingerprintController.showFingerprint("")
                    }
                }, Dispatchers.Main)
            }
        })
    }

    /**
     * Enables biometric login from the ReThink entry point.
     *
     * If biometric login is not enabled yet and biometric credentials are stored,
     * shows the enable screen and clears the credentials once the PIN check passes.
     * In every case the current config is reported via `jsRethinkSetNativeAppConfigs`.
     */
    @JavascriptInterface
    fun biometricLoginEnable() {
        reThinkPreferencesManager.setRethinkEnvironment(true)
        biometricReThinkPreferencesManager.isBiometricEnabled({ isBiometricLoginEnabled: Boolean ->
            if (!isBiometricLoginEnabled) {
                biometricReThinkPreferencesManager.isCredentialsEmpty(
                    { credentialsEmpty: Boolean ->
                        if (!credentialsEmpty) {
                            biometricReThinkPreferencesManager.isPinEnabled({ isUserLoggedIn: Boolean ->
                                if (isUserLoggedIn) {
                                    fingerprintController.showEnableFragment()
                                    biometricReThinkPreferencesManager.clearCredentials()
                                }
                            }, Dispatchers.Main)
                        }
                    },
                )
            }
            // This query runs whichever branch was taken above, and isBiometricLoginEnabled is the
            // value read on entry. The emitted config therefore does not reflect the outcome of
            // the enable screen.
            biometricReThinkPreferencesManager.isCredentialsEmpty({ credentialsEmpty: Boolean ->
                reThinkJSEmitter.jsRethinkSetNativeAppConfigs(
                    isBiometricLoginEnabled,
                    !credentialsEmpty,
                    appSettings.isIdnowAutoSupport
                )
            }, Dispatchers.Main)
        })
    }

    /**
     * Disables biometric login: sets the login attempts to 3 and turns off remember-me.
     *
     * Does NOT emit `jsRethinkSetNativeAppConfigs`.
     */
    @JavascriptInterface
    fun biometricLoginForceDisable() {
        reThinkPreferencesManager.setRethinkEnvironment(true)
        biometricReThinkPreferencesManager.setLoginAttempts(3)
        biometricReThinkPreferencesManager.setRememberMe(false)
    }

    /**
     * Force-enables biometric login.
     *
     * Does nothing if biometric login is already enabled. Otherwise shows the enable
     * screen when no credentials are stored and emits `jsRethinkSetNativeAppConfigs`.
     */
    @JavascriptInterface
    fun biometricLoginForceEnable() {
        reThinkPreferencesManager.setRethinkEnvironment(true)
        biometricReThinkPreferencesManager.isBiometricEnabled({ isBiometricLoginEnabled: Boolean ->
            if (!isBiometricLoginEnabled) {
                biometricReThinkPreferencesManager.isCredentialsEmpty({ credentialsEmpty: Boolean ->
                    if (!credentialsEmpty) {
                        fingerprintController.showEnableFragment()
                    }
                    // This is only reached when biometric login was disabled on entry, so the
                    // emitted enabled flag is always false. When it was already enabled, nothing
                    // is emitted.
                    reThinkJSEmitter.jsRethinkSetNativeAppConfigs(
                        isBiometricLoginEnabled,
                        !credentialsEmpty,
                        appSettings.isIdnowAutoSupport
                    )
                }, Dispatchers.Main)
            }
        })
    }

    /**
     * Clears the stored biometric password.
     *
     * Does NOT emit `jsRethinkSetNativeAppConfigs`.
     */
    @JavascriptInterface
    fun deleteBiometricPassword() {
        biometricReThinkPreferencesManager.storePassword("")
    }

    /**
     * Polls the current biometric-enabled and credentials-stored state and emits a
     * `jsRethinkSetNativeAppConfigs` event back to the ReThink web layer.
     *
     * Does NOT set the ReThink environment flag.
     *
     * @see getNativeAppConfigs for the equivalent that also sets the environment flag.
     */
    @JavascriptInterface
    fun getBiometricStatus() {
        biometricReThinkPreferencesManager.isBiometricEnabled({ isBiometricLoginEnabled: Boolean ->
            biometricReThinkPreferencesManager.isCredentialsEmpty({ credentialsEmpty: Boolean ->
                reThinkJSEmitter.jsRethinkSetNativeAppConfigs(
                    isBiometricLoginEnabled,
                    !credentialsEmpty,
                    appSettings.isIdnowAutoSupport
                )
            }, Dispatchers.Main)
        })
    }

    /**
     * Emits current native app configuration to the ReThink web layer.
     *
     * Sets the ReThink environment flag, then asks the biometric manager for the
     * current enabled/credentials-stored state and forwards both values (plus
     * `isIdnowAutoSupport`) via `jsRethinkSetNativeAppConfigs`.
     *
     * @see getBiometricStatus for the equivalent that does not set the environment flag.
     */
    @JavascriptInterface
    fun getNativeAppConfigs() {
        reThinkPreferencesManager.setRethinkEnvironment(true)
        biometricReThinkPreferencesManager.isBiometricEnabled({ isBiometricLoginEnabled: Boolean ->
            biometricReThinkPreferencesManager.isCredentialsEmpty({ credentialsEmpty: Boolean ->
                reThinkJSEmitter.jsRethinkSetNativeAppConfigs(
                    isBiometricLoginEnabled,
                    !credentialsEmpty,
                    appSettings.isIdnowAutoSupport
                )
            }, Dispatchers.Main)
        })
    }

    /**
     * Emits the current Android notification permission snapshot to the ReThink web layer.
     *
     * Returns immediately (no-op) on SDKs below 26, where `NotificationChannel` does
     * not exist. Otherwise queries `NotificationManager` for the master
     * `areNotificationsEnabled()` flag and the importance-not-`NONE` state of three
     * known notification channels and emits them via `jsNotificationPermissions`.
     *
     * Silently no-ops if `NotificationManager` cannot be resolved.
     */
    @JavascriptInterface
    fun getNativePermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        context.getSystemService(NotificationManager::class.java)?.let { notificationManager ->
            val systemEnabled = notificationManager.areNotificationsEnabled()
            // getNotificationChannel returns null for an id that was never created, and such a
            // channel is reported as disabled. These ids must match the ones used when the
            // channels are created.
            val channel = notificationManager.getNotificationChannel("default")
            val defaultEnabled =
                channel != null && channel.importance != NotificationManager.IMPORTANCE_NONE
            val chennelMy =
                notificationManager.getNotificationChannel("tipico_channel_my_messages")
            val chennelMyEnabled =
                chennelMy != null && chennelMy.importance != NotificationManager.IMPORTANCE_NONE
            val chennelMyBet =
                notificationManager.getNotificationChannel("tipico_channel_my_bets")
            val chennelMyBetEnabled =
                chennelMyBet != null && chennelMyBet.importance != NotificationManager.IMPORTANCE_NONE
            reThinkJSEmitter.jsNotificationPermissions(
                systemEnabled,
                defaultEnabled,
                chennelMyEnabled,
                chennelMyBetEnabled
            )
        }
    }

    /**
     * Clears the stored biometric password.
     *
     * Same effect as [deleteBiometricPassword].
     */
    @JavascriptInterface
    fun logout() {
        biometricReThinkPreferencesManager.storePassword("")
    }

    /**
     * Parses [jsonContent] into a [JSONObject], returning `null` if the input is
     * null/empty or fails to parse.
     *
     * Logs an info line on success and an error line on parse failure. Used as a
     * defensive entry point by methods that accept lenient JSON input from the web layer.
     */
    protected fun parseJsonObject(jsonContent: String?): JSONObject? {
        // Whitespace-only input or a non-object such as `[1]` is not empty, so it reaches the
        // parser and yields null through the JSONException branch.
        return if (jsonContent.isNullOrEmpty()) {
            null
        } else try {
            val json = JSONObject(jsonContent)
            AppLogger.logInfoTagged(
                JavaScriptInterface.TAG, "Stringified jsonContent converted to json object"
            )
            json
        } catch (e: JSONException) {
            AppLogger.logErrorTagged(
                JavaScriptInterface.TAG, "Unable to convert jsonContent to JSON object", e
            )
            null
        }
    }

    /**
     * Opens the OS-level per-app notification settings screen.
     *
     * Returns immediately (no-op) on SDKs below 26, where `Settings.ACTION_APP_NOTIFICATION_SETTINGS`
     * does not exist. No status callback is emitted.
     */
    @JavascriptInterface
    fun openNotificationSettings() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        val settingsOpenIntent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
        // The extra selects whose notification settings open. This literal is not read from the
        // context, so it must equal this app's package for the screen to show its own channels.
        settingsOpenIntent.putExtra(Settings.EXTRA_APP_PACKAGE, "de.tipico.games")
        activity.startActivity(settingsOpenIntent)
    }

    /**
     * Lenient JSON unquoter that handles both fully-quoted (`"..."`) and already-unquoted
     * inputs sent via JS bridge calls.
     *
     * Uses [StreamTokenizer] to scan for a `"` token; if found, returns its string value.
     * Any input that fails to scan (no quoted token, IOException) is returned unchanged,
     * so this is safe to call on inputs that are already plain JSON.
     */
    protected fun unquoteJson(jsonString: String): String {
        val st = StreamTokenizer(StringReader(jsonString))
        try {
            st.nextToken()
            // StreamTokenizer reads only the first token. A JS string literal such as
            // `"{\"identId\":\"42\"}"` comes back as `{"identId":"42"}` with its escapes resolved.
            // For plain `{"identId":"42"}` the first token is `{`, so the input is returned
            // unchanged. Anything after the first closing quote is dropped.
            return if (st.ttype == '"'.code) {
                st.sval
            } else {
                jsonString
            }
        } catch (e: IOException) {
            AppLogger.logDebug(e.toString())
        }
        return jsonString
    }

    /**
     * Stores the biometric password provided by the ReThink web layer.
     *
     * Expects `{ "password": "<value>" }`. If the JSON is unparseable or lacks the
     * `password` key, logs and returns without mutating storage.
     */
    @JavascriptInterface
    @Throws(JSONException::class)
    fun setBiometricPassword(jsonString: String) {
        reThinkPreferencesManager.setRethinkEnvironment(true)
        val jsonObject = parseJsonObject(jsonString)
        jsonObject?.let {
            // hasAllKeys rejects both a missing key and an explicit JSON null, so getString below
            // cannot fail on absence.
            if (hasAllKeys(it, "password")) {
                val password = it.getString("password")
                biometricReThinkPreferencesManager.storePassword(password)
            } else {
                AppLogger.logDebugTagged(JavaScriptInterface.TAG, "Unable to get attributes from: $jsonObject")
            }
        } ?: AppLogger.logDebugTagged(
            JavaScriptInterface.TAG,
            "Unable to convert jsonContent to JSON object"
        )
    }

    /**
     * Stores the biometric username provided by the ReThink web layer.
     *
     * Expects `{ "username": "<value>" }`. If the stored username differs from the
     * incoming one, also logs the user out and disables "remember me". Logs and returns
     * without mutating storage if the JSON is unparseable or lacks the `username` key.
     */
    @JavascriptInterface
    @Throws(JSONException::class)
    fun setBiometricUsername(jsonString: String) {
        reThinkPreferencesManager.setRethinkEnvironment(true)
        val jsonObject = parseJsonObject(jsonString)
        jsonObject?.let {
            // hasAllKeys rejects both a missing key and an explicit JSON null, so getString below
            // cannot fail on absence.
            if (hasAllKeys(it, "username")) {
                val username = it.getString("username")
                // The old username is read first and the new one is stored inside the callback, so
                // the comparison below is against the previous value.
                biometricReThinkPreferencesManager.requestUsername { oldUsername ->
                    biometricReThinkPreferencesManager.storeUsername(username)
                    // Sending the same username again keeps the session and the remember-me
                    // setting as they are.
                    if (username != oldUsername) {
                        biometricReThinkPreferencesManager.logout()
                        biometricReThinkPreferencesManager.setRememberMe(false)
                    }
                }
            } else {
                AppLogger.logDebugTagged(JavaScriptInterface.TAG, "Unable to get attributes from: $jsonObject")
            }
        } ?: AppLogger.logDebugTagged(
            JavaScriptInterface.TAG,
            "Unable to convert jsonContent: " + jsonString + " to JSON object"
        )
    }

    /**
     * Establishes the active user session from the customer fields sent by the web layer.
     *
     * Unquotes then parses [jsonString]. Every field is optional — only present
     * keys are applied:
     * - `customerId` (Long) — forwarded to `onLoginSuccess`.
     * - `customerUuid` (String) — set as the Crashlytics user ID and pushed to
     *   Emarsys via `emarsysSetContact`.
     * - `username` (String) — stored via `reThinkPreferencesManager.setUsername`.
     *
     * Catches `NullPointerException` and `JSONException` from parsing and logs them
     * to Crashlytics without rethrowing.
     *
     * @see onLoginSuccess for the success-path side effects.
     */
    @JavascriptInterface
    fun setCurrentUser(jsonString: String) {
        reThinkPreferencesManager.setRethinkEnvironment(true)
        AppLogger.logInfoTagged(JavaScriptInterface.TAG, "setCurrentUser called from JS")
        try {
            // Unquoting first means both a JSON-encoded string and a plain object literal are
            // accepted.
            val jsonObject = parseJsonObject(unquoteJson(jsonString))
            jsonObject?.let {
                var userDataMsg = ""
                // Fields are applied in this order. A JSONException on one field, such as a
                // non-numeric customerId, skips the fields after it but keeps the effects of those
                // before.
                if (it.has("customerId")) {
                    val customerId = it.getLong("customerId").toString()
                    userDataMsg += "customerId: $customerId, "
                    onLoginSuccess(customerId)
                }
                if (it.has("customerUuid")) {
                    val customerUuid = it.getString("customerUuid")
                    userDataMsg += "customerUuid: $customerUuid, "
                    crashlyticsManager.setUserId(customerUuid)
                    emarsysManager.emarsysSetContact(customerUuid)
                }
                if (it.has("username")) {
                    val username = it.getString("username")
                    userDataMsg += "username: $username, "
                    reThinkPreferencesManager.setUsername(username)
                }
                AppLogger.logInfoTagged("JavaScriptInterface setCurrentUser", userDataMsg)
            }
        } catch (e: NullPointerException) {
            crashlyticsManager.logException(e)
            e.printStackTrace()
            AppLogger.logDebug(e.message)
        } catch (e: JSONException) {
            crashlyticsManager.logException(e)
            e.printStackTrace()
            AppLogger.logDebug(e.message)
        }
    }

    /**
     * Applies a language-change command from the ReThink web layer.
     *
     * Unquotes then parses [jsonString] and expects `{ "language": "<code>" }`.
     * The code is pushed to [AppSettings.setFrontEndLanguage] and `onLanguageChanged`
     * is invoked on the activity's view model.
     *
     * Catches and logs `NullPointerException` / `JSONException` without rethrowing.
     */
    @JavascriptInterface
    fun setLanguage(jsonString: String) {
        reThinkPreferencesManager.setRethinkEnvironment(true)
        AppLogger.logInfoTagged(JavaScriptInterface.TAG, "setLanguage called from JS")
        try {
            val unquotedJsonString = unquoteJson(jsonString)
            val jsonObject = parseJsonObject(unquotedJsonString)
            jsonObject?.let {
                // A missing key throws JSONException, which is caught below, so neither the
                // setting nor the view model changes.
                val language = it.getString("language")
                AppLogger.logInfoTagged("JavaScriptInterface setLanguage", "language: $language")
                // The new language is stored first so it is already in place when
                // onLanguageChanged runs.
                appSettings.setFrontEndLanguage(language)
                activity.viewModel.onLanguageChanged()
            }
        } catch (e: NullPointerException) {
            crashlyticsManager.logException(e)
            e.printStackTrace()
            AppLogger.logDebug(e.message)
        } catch (e: JSONException) {
            crashlyticsManager.logException(e)
            e.printStackTrace()
            AppLogger.logDebug(e.message)
        }
    }

    /**
     * Opens the platform share chooser for a URL provided by the ReThink web layer.
     *
     * Expects `{ "url", "title"?, "text"? }`. The title defaults to `R.string.share_betslip`,
     * the text to a fixed hashtag followed by the url. Posts onto the main looper to run
     * on the UI thread.
     *
     * On SDKs ≥ 29 uses `Intent.createChooser` with a PendingIntent to [ChooserReceiver].
     * On older SDKs builds one targeted send intent per resolved app, with the app's
     * package appended as `utm_source`, and passes them to the chooser as INITIAL_INTENTS.
     *
     * Catches and logs `NullPointerException` / `JSONException` without rethrowing.
     */
    @JavascriptInterface
    fun shareUrl(jsonString: String) {
        val mainHandler = Handler(Looper.getMainLooper())
        // @JavascriptInterface methods are called on a WebView background thread, so the resource
        // reads and startActivity are moved to the UI thread. The JS call returns before the
        // chooser opens, and errors are caught inside the posted block, so none reach the caller.
        mainHandler.post {
            try {
                val jsonString = unquoteJson(jsonString)
                val jsonObject = parseJsonObject(jsonString)
                jsonObject?.let { jo ->
                    val url = jo.getString("url")
                    val subject =
                        if (jo.has("title")) jo.getString("title") else context.getString(R.string.share_betslip)
                    // With text "Bet" and url "u" the message is "Bet u". Without text it is the
                    // fixed hashtag, a space and the url.
                    val message = if (jo.has("text")) jo.getString("text") + " " + url else "#ExampleWetten $url"
                    AppLogger.logVerbose("JavascriptInterface shareUrl: $url")
                    val sendIntent = Intent()
                    sendIntent.action = Intent.ACTION_SEND
                    sendIntent.type = "text/plain"
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
                    sendIntent.putExtra(Intent.EXTRA_TEXT, message)

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // The IntentSender makes the system notify ChooserReceiver of the target
                        // the user picked.
                        val share =
                            Intent.createChooser(
                                sendIntent,
                                context.getString(R.string.share_betslip),
                                chooserPendingIntent.intentSender
                            )
                        activity.startActivity(share)
                    } else {
                        val targetedShareIntents: MutableList<Intent?> = ArrayList()
                        val resInfo: List<ResolveInfo> =
                            activity.packageManager.queryIntentActivities(sendIntent, 0)
                        if (resInfo.isNotEmpty()) {
                            // Each resolved activity gets its own explicit intent so that its
                            // package name can be added to the text.
                            for (resInfo1 in resInfo) {
                                val packageName: String =
                                    resInfo1.activityInfo.packageName
                                val targetedShareIntent =
                                    Intent(Intent.ACTION_SEND)
                                targetedShareIntent.type = "text/plain"
                                targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
                                targetedShareIntent.putExtra(
                                    Intent.EXTRA_TEXT,
                                    message + "&utm_source=" + packageName
                                )
                                targetedShareIntent.setPackage(packageName)
                                targetedShareIntent.setClassName(
                                    packageName,
                                    resInfo1.activityInfo.name
                                )
                                targetedShareIntents.add(targetedShareIntent)
                            }
                        }

                        // The last targeted intent becomes the chooser's main target and the rest
                        // go in as initial intents, so every resolved app is listed once, each
                        // with its own utm_source.
                        val chooserIntent = Intent.createChooser(
                            if (targetedShareIntents.isEmpty()) sendIntent
                            else targetedShareIntents.removeAt(targetedShareIntents.size - 1),
                            context.getString(R.string.share_betslip),
                            chooserPendingIntent.intentSender
                        )
                        chooserIntent.putExtra(
                            Intent.EXTRA_INITIAL_INTENTS,
                            targetedShareIntents.toTypedArray<Parcelable?>()
                        )
                        activity.startActivity(chooserIntent)
                    }
                }
            } catch (e: NullPointerException) {
                crashlyticsManager.logException(e)
                e.printStackTrace()
                AppLogger.logDebug(e.message)
            } catch (e: JSONException) {
                crashlyticsManager.logException(e)
                e.printStackTrace()
                AppLogger.logDebug(e.message)
            }
        }
    }

    /**
     * Fires the login-success side effects for the given customer ID.
     *
     * - Forwards the customer ID to [MainActivity.onFirebaseTokenReceived] on the UI thread.
     * - Propagates it to [Integration.setScreenName].
     * - Calls [MainActivity.setUserActive] with `false`.
     * - Emits the `logged_in_success` analytics event.
     */
    protected fun onLoginSuccess(value: String) {
        // Only the token hand-off is posted to the UI thread. The calls below run on the calling
        // thread and can finish before it.
        activity.runOnUiThread {
            activity.onFirebaseTokenReceived(value)
        }
        systemServicesWrapper.setScreenName(value)
        activity.setUserActive(false)
        analyticsEvents.trackEvent("logged_in_success")
    }

    /**
     * Records that the user has placed a bet and prompts for an in-app review when
     * eligible.
     *
     * Fires `bet_placed` analytics unconditionally. Then, if the app has not yet been
     * rated, calls [AppSettings.incrementPlacedBetsCount] and — when
     * [AppSettings.isRatingEligible] returns true and the activity is not
     * destroying — invokes [MainActivity.showRateDialog].
     */
    @JavascriptInterface
    fun triggerAppReview() {
        analyticsEvents.trackEvent("bet_placed")
        // Bets are counted only while the app is unrated. Once rated, only the analytics event
        // fires.
        if (!appSettings.isAppRated()) {
            appSettings.incrementPlacedBetsCount()
            // isDestroying keeps the dialog from being shown on an activity that is going away.
            if (AppSettings.isPlacedBetsCountListed && !activity.isDestroying) {
                activity.showRateDialog()
            }
        }
    }

    /**
     * Starts the IDNow Auto identity flow.
     *
     * Unquotes then parses [transactionTokenJsonString]. If the input is valid JSON
     * with an `identId` key, extracts it; otherwise the raw unquoted string is treated
     * as the ident id. Forwards the resolved id to [IdNowAutoManager.idNowAutoAuthorize].
     *
     * Catches and logs `NullPointerException` / `JSONException` without rethrowing.
     */
    @JavascriptInterface
    fun triggerIdNowAutoIdentProcess(transactionTokenJsonString: String) {
        try {
            val unquotedTransactionTokenJsonString = unquoteJson(transactionTokenJsonString)
            var identId: String?
            val jsonObject = parseJsonObject(unquotedTransactionTokenJsonString)
            if (jsonObject != null) {
                // A parsed object without identId starts no flow at all.
                if (jsonObject.has("identId")) {
                    identId = jsonObject.getString("identId")
                    idNowAutoManager.idNowAutoAuthorize(identId)
                }
            } else {
                // Input that is not a JSON object, such as a bare token `abc123` or an empty
                // string, is passed on as the id itself.
                identId = unquotedTransactionTokenJsonString
                idNowAutoManager.idNowAutoAuthorize(identId)
            }
        } catch (e: NullPointerException) {
            crashlyticsManager.logException(e)
            e.printStackTrace()
            AppLogger.logDebug(e.message)
        } catch (e: JSONException) {
            crashlyticsManager.logException(e)
            e.printStackTrace()
            AppLogger.logDebug(e.message)
        }
    }

    /**
     * Starts the IDNow Video identity flow.
     *
     * Unquotes then parses [transactionTokenJsonString]. If the input is valid JSON
     * with an `identId` key, extracts it; otherwise the raw unquoted string is treated
     * as the ident id. Forwards the resolved id to
     * [IdNowVideoManager.idNowVideoAuthorize] along with the host [activity].
     *
     * Catches and logs `NullPointerException` / `JSONException` without rethrowing.
     */
    @JavascriptInterface
    fun triggerIdNowProcess(transactionTokenJsonString: String) {
        try {
            val unquotedTransactionTokenJsonString = unquoteJson(transactionTokenJsonString)
            var identId: String?
            val jsonObject = parseJsonObject(unquotedTransactionTokenJsonString)
            if (jsonObject != null) {
                // A parsed object without identId starts no flow at all.
                if (jsonObject.has("identId")) {
                    identId = jsonObject.getString("identId")
                    idNowVideoManager.idNowVideoAuthorize(identId, activity)
                }
            } else {
                // Input that is not a JSON object, such as a bare token `abc123` or an empty
                // string, is passed on as the id itself.
                identId = unquotedTransactionTokenJsonString
                idNowVideoManager.idNowVideoAuthorize(identId, activity)
            }
        } catch (e: NullPointerException) {
            crashlyticsManager.logException(e)
            e.printStackTrace()
            AppLogger.logDebug(e.message)
        } catch (e: JSONException) {
            crashlyticsManager.logException(e)
            e.printStackTrace()
            AppLogger.logDebug(e.message)
        }
    }
}
