/*
 * Adapts Firebase Analytics, Crashlytics and Remote Config to the Integration interface: log
 * messages and exceptions go to Crashlytics, user properties and ids go to Analytics or
 * Crashlytics, and Remote Config defaults, fetch interval and fetches are driven through the other
 * overrides. setEventTracker starts a fetch-and-activate and, once it completes, hands the
 * listener a flat map of known Remote Config keys built by buildConfigMap. Two dialog messages in
 * that map are localized, with app-name fallbacks. Defaults passed to trackEvent are installed
 * only while Remote Config reports that no fetch has happened yet, so they must be supplied before
 * the first fetch.
 */
package ellevex.android.systemservices

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.google.firebase.storage.FirebaseStorage
import ellevex.android.core.integrations.EventTracker
import ellevex.android.core.integrations.Integration
import ellevex.android.core.utils.AppContextHolder
import ellevex.android.core.utils.Logger
import ellevex.android.core.utils.RemoteConfig

class SystemServicesWrapperImpl(
    private val analytics: FirebaseAnalytics,
    messaging: FirebaseMessaging,
    private val remoteConfig: FirebaseRemoteConfig,
    private val crashlytics: FirebaseCrashlytics,
    storage: FirebaseStorage
) : Integration {

    /**
     * Reads from the currently activated values, so the result reflects the last successful
     * activation or the installed defaults; a key missing from both yields the library's static 0,
     * false or empty string.
     */
    private fun buildConfigMap(): Map<String, Any> {
        val map = HashMap<String, Any>()
        // Numeric entries are stored as Long, so consumers must read them as Long rather than Int.
        map["version_number"] = remoteConfig.getLong("version_number")
        map["min_sdk_version"] = remoteConfig.getLong("min_sdk_version")
        map["show_application_review_dialog"] = remoteConfig.getBoolean("show_application_review_dialog")
        map["enable_push_notifications"] = remoteConfig.getBoolean("enable_push_notifications")
        map["force_upgrade"] = remoteConfig.getBoolean("force_upgrade")
        map["show_notifications_tutorial"] = remoteConfig.getBoolean("show_notifications_tutorial")
        map["enable_finger_print"] = remoteConfig.getBoolean("enable_finger_print")
        val urlPKPassGeneration = remoteConfig.getString("url_pk_pass_generation")
        map["url_pk_pass_generation"] = urlPKPassGeneration

        val casinoNativeAppCheck = remoteConfig.getBoolean("casino_native_app_check")
        map["casino_native_app_check"] = casinoNativeAppCheck

        val browserUrlRegex = remoteConfig.getString("browser_url_regex")
        map["browser_url_regex"] = browserUrlRegex

        val appReviewCSV = remoteConfig.getString("app_review_csv")
        map["app_review_csv"] = appReviewCSV

        val appReviewPlayStore = remoteConfig.getBoolean("app_review_in_google_play")
        map["app_review_in_google_play"] = appReviewPlayStore

        val casinoAppReviewCsv = remoteConfig.getString("casino_app_review_csv")
        map["casino_app_review_csv"] = casinoAppReviewCsv

        val ipRedirectCountryCodes = remoteConfig.getString("ip_redirect_country_codes")
        map["ip_redirect_country_codes"] = ipRedirectCountryCodes

        val sportsRebrushWhitelist = remoteConfig.getString("sports_rebrush_whitelist_deep_links")
        map["sports_rebrush_whitelist_deep_links"] = sportsRebrushWhitelist

        val sportsRethinkWhitelist = remoteConfig.getString("sports_rethink_whitelist_deep_links")
        map["sports_rethink_whitelist_deep_links"] = sportsRethinkWhitelist

        val casinoWhitelist = remoteConfig.getString("casino_whitelist_deep_links")
        map["casino_whitelist_deep_links"] = casinoWhitelist

        val b6Whitelist = remoteConfig.getString("b6_whitelist_deep_links")
        map["b6_whitelist_deep_links"] = b6Whitelist

        val gamesWhitelist = remoteConfig.getString("games_whitelist_deep_links")
        map["games_whitelist_deep_links"] = gamesWhitelist

        val upgradeWording : String = remoteConfig.getString("msg_upgrade_dialog")
        val localizedUpgradeWording = AppContextHolder.getLocalizedMessage(upgradeWording)
        // An empty or null localization falls back to RemoteConfig.appTitle; the download message
        // below uses getAppName() as its fallback instead.
        if (localizedUpgradeWording.isNullOrEmpty()) {
            map["msg_upgrade_dialog"] = RemoteConfig.appTitle
        } else {
            Logger.logInfoTagged(TAG, "Updating firebase remote config -> apk upgrade msg -> $localizedUpgradeWording")
            map["msg_upgrade_dialog"] = localizedUpgradeWording
        }

        val downloadSuccessWording: String = remoteConfig.getString("msg_apk_download_success")
        // Download success dialog use same logic as upgradeDialog;
        val localizedDownloadSuccessWording = AppContextHolder.getLocalizedMessage(downloadSuccessWording)
        if (localizedDownloadSuccessWording.isNullOrEmpty()) {
            map["msg_apk_download_success"] = RemoteConfig.getAppName()
        } else {
            Logger.logInfoTagged(TAG, "Updating firebase remote config -> apk download success msg -> $localizedDownloadSuccessWording")
            map["msg_apk_download_success"] = localizedDownloadSuccessWording
        }

        // Logs every built entry under the "LocalConfig" tag before returning.
        for (i in map.entries) {
            Logger.logInfoTagged("LocalConfig", "${i.key} : ${i.value}")
        }

        // An empty prefix matches every active key, so this logs all remote values as strings,
        // including keys that are not copied into the map.
        val keys = remoteConfig.getKeysByPrefix("")
        if (keys != null) {
            for (i in keys) {
                Logger.logInfoTagged("RemoteConfig", "$i: ${remoteConfig.getString(i)}")
            }
        }
        return map
    }

    override fun log(logMessage: String) {
        crashlytics.log(logMessage)
    }

    /**
     * Returns true and installs the given defaults only when no fetch has been attempted yet;
     * after any fetch, success or failure, it returns false and leaves the defaults unchanged. The
     * async setDefaults task is not awaited.
     */
    override fun trackEvent(remoteConfigDefaults: Map<String, Any>): Boolean {
        return remoteConfig.info.run {
            if (lastFetchStatus == FirebaseRemoteConfig.LAST_FETCH_STATUS_NO_FETCH_YET) {
                remoteConfig.setDefaultsAsync(remoteConfigDefaults)
                true
            } else false
        }
    }

    /**
     * Passes the id to Analytics as the user ID.
     */
    override fun setScreenName(id: String) {
        analytics.setUserId(id)
    }

    override fun initialize(appContext: Context) {
        FirebaseApp.initializeApp(appContext)
    }

    override fun identify(userId: String) {
        crashlytics.setUserId(userId)
    }

    /**
     * Both branches build the map, so the listener is called even when the fetch fails, then with
     * previously activated or default values. Without an executor, the listener runs on the main
     * thread.
     */
    override fun setEventTracker(listener: EventTracker) {
        remoteConfig.fetchAndActivate().addOnCompleteListener { fetchTask ->
            if (fetchTask.isSuccessful) {
                listener.trackEvent(buildConfigMap())
            } else
                listener.trackEvent(buildConfigMap())
        }
    }

    override fun setUserProperty(name: String, value: String) {
        analytics.setUserProperty(name, value)
    }

    override fun logError(throwable: Throwable) {
        crashlytics.recordException(throwable)
    }

    /**
     * The timeout is interpreted in seconds, as the minimum fetch interval for later fetches.
     */
    override fun setSessionTimeout(timeout: Long) {
        val settings = remoteConfigSettings {
            setMinimumFetchIntervalInSeconds(timeout)
        }
        remoteConfig.setConfigSettingsAsync(settings)
    }

    companion object {
        /**
         * Uses the Integration interface's simple name, so log lines in buildConfigMap are tagged
         * "Integration".
         */
        private val TAG : String = Integration::class.java.simpleName
    }

}
