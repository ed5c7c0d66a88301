/*
 * Holds default remote-config values in a string-keyed map and logs every entry once the map is
 * built. Creating an instance also stores the given context in a companion field. getAppName and
 * appTitle read that field to resolve string resources, and they return an empty string until some
 * instance has been created.
 */
package ellevex.android.core.utils

import android.annotation.SuppressLint
import android.content.Context
import de.valvidex.sdk.R

class RemoteConfig(private val context: Context) : HashMap<String, Any>() {
    init {
        // This must come before the puts that call appTitle and getAppName. Otherwise those calls
        // would see a null context and store empty strings.
        appContext = context

        put("version_number", 1000)

        // Show app review dialog
        put("show_application_review_dialog", false)
        // Each key here gets a fixed default value; none of them reads device or user state.
        put("enable_push_notifications", false)

        // Force upgrade
        put("force_upgrade", false)

        // Show notifications tutorial
        put("show_notifications_tutorial", false)

        // Enable fingerprint
        put("enable_finger_print", false)

        // URL REGEX
        put("browser_url_regex", "")

        // Review session config
        put("app_review_csv", "5,10,20")

        // Review in play store
        put("app_review_in_google_play", false)

        // Casino review config
        put("casino_app_review_csv", "5,10,20")

        put("msg_upgrade_dialog", appTitle)
        put("msg_apk_download_success", getAppName())

        // IP Redirect country codes
        put("ip_redirect_country_codes", Country.code)

        put("de_sh_enabled", true)

        put("url_pk_pass_generation", "")

        put("casino_native_app_check", false)
        put("sports_rebrush_whitelist_deep_links", "")
        put("sports_rethink_whitelist_deep_links", "")
        put("casino_whitelist_deep_links", "")
        put("b6_whitelist_deep_links", "")
        put("games_whitelist_deep_links", "")
        logDefaults()
    }

    private fun logDefaults() {
        Logger.logInfoTagged(TAG, "\n----------- REMOTE CONFIG DEFAULTS -----------")
        // HashMap iteration does not follow insertion order, so the log lines may not appear in
        // the order the keys were added.
        for ((key, value) in this.entries) {
            Logger.logInfoTagged(TAG, "$key -> $value")
        }
        Logger.logInfoTagged(TAG, "-------------------------------------------------------\n")
    }

    object Country {
        const val code = "AT"

    }


    companion object {
        /**
         * Suppresses the lint warning about keeping a Context in a static field.
         */
        @SuppressLint("StaticFieldLeak")
        private var appContext: Context? = null
        private val TAG: String = RemoteConfig::class.java.simpleName

        fun getAppContext(): Context? {
            return appContext
        }

        fun getAppName(): String {
            return if (appContext != null) appContext!!.getString(R.string.default_app_name) else ""
        }

        val appTitle: String
            /**
             * Get default app title.
             *
             * @return String
             */
            get() = if (appContext != null) appContext!!.getString(R.string.default_app_title) else ""
    }
}
