/*
 * Sets up process-wide state at launch: it records the singleton, gives the context to
 * AppContextHolder, starts the Adjust integration, turns on WebView debugging in debuggable
 * builds, applies the saved language and creates a default notification channel. The language
 * comes from the "front_end_language" preference, or the device language if that is unset.
 * setAppLanguage rewrites the base context configuration and remembers the locale in appLocale.
 * onConfigurationChanged then applies it again, so a system configuration change does not bring
 * back the device locale.
 */
package ellevex.android.app

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.os.Build
import android.webkit.WebView
import androidx.multidex.MultiDex
import androidx.preference.PreferenceManager
import de.valvidex.sdk.R
import java.util.Locale
import ellevex.android.core.utils.AppContextHolder
import ellevex.android.core.utils.Logger
import ellevex.android.integrations.AdjustIntegration

abstract class AbstractApplication : Application() {
    private var appLocale: Locale? = null

    companion object {
        /**
         * Assigned in initializeComponents during onCreate, so getInstance throws
         * UninitializedPropertyAccessException if it is called before that.
         */
        private lateinit var instance: AbstractApplication
        private val TAG = AbstractApplication::class.java.simpleName

        fun getInstance(): AbstractApplication = instance
    }

    private fun enableWebViewDebugging() {
        // FLAG_DEBUGGABLE is set only in debuggable builds, so release builds never enable WebView
        // inspection.
        val isDebuggable = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        if (isDebuggable) {
            Logger.logInfoTagged(TAG, "Setting webview to be debuggable.")
            WebView.setWebContentsDebuggingEnabled(true)
        }
    }

    private fun createDefaultNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val nm = getSystemService(NotificationManager::class.java)
            // The channel is created only on API 26 or later and only if no channel with the
            // "default" id exists yet.
            if (nm != null && nm.getNotificationChannel("default") == null) {
                val ch = NotificationChannel("default", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
                nm.createNotificationChannel(ch)
            }
        }
    }

    private fun initializeComponents() {
        instance = this
        AppContextHolder(this)
        AdjustIntegration(this).start()
        enableWebViewDebugging()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // This runs in attachBaseContext, before onCreate, so classes in secondary dex files can
        // already be loaded when initialization starts.
        MultiDex.install(this)
    }

    fun applySavedLanguage() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // getString is declared as nullable, which is why the result is checked before it is used.
        val lang = prefs.getString("front_end_language", Locale.getDefault().language)
        if (lang != null) {
            setAppLanguage(lang)
        }
    }

    /**
     * An empty lang returns false without reading config. Otherwise only the language code is
     * compared: lang "de" against a primary locale of en_US gives true, and "en" against the same
     * locale gives false.
     */
    fun isLanguageChangeNeeded(lang: String, config: Configuration): Boolean {
        val currentLanguage = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if ("" == lang) return false
            config.locales.get(0)
        } else { if ("" == lang) return false; config.locale }
        return currentLanguage.language != lang
    }

    fun setAppLanguage(lang: String) {
        val config = baseContext.resources.configuration
        if (isLanguageChangeNeeded(lang, config)) {
            val locale = Locale(lang)
            // Kept so that onConfigurationChanged can apply the same locale again later.
            appLocale = locale
            // Changes the JVM default locale for the whole process, which affects formatting
            // everywhere and not only resources.
            Locale.setDefault(locale)
            config.setLocale(locale)

            baseContext.resources
                .updateConfiguration(
                    config,
                    baseContext.resources.displayMetrics
                )
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Copied into a local value so the mutable property can be smart-cast after the null
        // check.
        val appLocale = this.appLocale
        if (appLocale != null) {
            newConfig.setLocale(appLocale)
            Locale.setDefault(appLocale)

            baseContext.resources
                .updateConfiguration(
                    newConfig,
                    baseContext.resources.displayMetrics
                )
        }
    }

    override fun onCreate() {
        super.onCreate()

        initializeComponents()
        applySavedLanguage()
        createDefaultNotificationChannel()
    }
}
