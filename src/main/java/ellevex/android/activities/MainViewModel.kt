package ellevex.android.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.CookieManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import ellevex.android.app.AbstractApplication
import ellevex.android.core.integrations.EventTracker
import ellevex.android.core.manager.SettingsStore
import ellevex.android.core.utils.AppConfig
import ellevex.android.core.utils.ProductType
import ellevex.android.core.utils.Store
import ellevex.android.integrations.AppIntegrations
import ellevex.android.integrations.FirebaseIntegration
import ellevex.android.integrations.PlayServicesIntegration
import ellevex.android.manager.biometric.AuthManager
import ellevex.android.manager.crashlytics.CrashReporter
import ellevex.android.manager.emarsys.EmarsysManager
import ellevex.android.manager.rethink.ReThinkJsBridge
import ellevex.android.manager.splash.SplashScreenManager
import ellevex.android.service.PushNotificationHandler
import ellevex.android.tracking.TrackingManager
import ellevex.android.utils.AppSettings
import ellevex.android.utils.PageUrlListener
import ellevex.android.utils.PreferenceStore
import ellevex.android.utils.ServerEndpoint

/**
 * State of the web view host: the URL to show, scripts for the page, the remote config once it
 * arrives, and the unread flag. It starts the integrations of the store the app is built for.
 */
class MainViewModel(
    private val playServicesIntegration: PlayServicesIntegration,
    private val firebaseIntegration: FirebaseIntegration,
    private val appIntegrations: AppIntegrations,
    private val splashScreenManager: SplashScreenManager,
    private val appSettings: AppSettings,
    private val preferences: PreferenceStore,
    private val notificationService: PushNotificationHandler,
    private val crashlyticsManager: CrashReporter,
    private val analyticsEvents: TrackingManager,
    private val cookieManager: CookieManager,
    private val reThinkJSEmitter: ReThinkJsBridge,
    private val biometricManager: AuthManager,
    private val reThinkPreferencesManager: SettingsStore,
    private val emarsysManager: EmarsysManager,
    private val appContext: Context,
    private val savedStateHandle: SavedStateHandle
) : ActivityViewModel(), EventTracker, PageUrlListener {

    private val url = MutableLiveData<String>()
    private val script = MutableLiveData<String>()
    private val configs = MutableLiveData<Map<String, Any>>()
    private val unread = MutableLiveData<Boolean>()
    private var started = false

    /** The page the web view shows; a page chosen before (debug endpoint, push action) survives recreation. */
    val urlToLoad: LiveData<String> get() = url

    /** Scripts for the page, run by the activity's web view. */
    val jsToRun: LiveData<String> get() = script

    /** The remote config map, once the fetch has completed. */
    val remoteConfigs: LiveData<Map<String, Any>> get() = configs

    val hasUnread: LiveData<Boolean> get() = unread

    /** Deep links that the CRM SDK reports. */
    val deepLinkUrl: LiveData<String?> get() = emarsysManager.emarsysEventHandler.deepLinkUrl

    /**
     * Starts analytics and remote config once per view model, through the integration of the
     * store the app is built for, and loads the start page.
     */
    fun start() {
        if (started) return
        started = true
        analyticsEvents.startEvent("app_load")
        when (AppConfig.store) {
            Store.GOOGLE -> playServicesIntegration.start(this)
            Store.HUAWEI -> appIntegrations.initialize(this)
            Store.AMAZON -> firebaseIntegration.start()
        }
        url.value = savedStateHandle.get<String>(KEY_URL) ?: startUrl()
    }

    /** The configured endpoint of the product this build is for. */
    fun startUrl(): String = when (AppConfig.getProductType()) {
        ProductType.SPORT -> ServerEndpoint.SPORT_PROD
        ProductType.CASINO -> ServerEndpoint.CASINO_PROD
        ProductType.B6 -> ServerEndpoint.B6_PROD
        else -> ServerEndpoint.GAMES_PROD
    }.getUrl()

    /** Remote config listener of the integrations. */
    override fun trackEvent(event: Map<String, Any>) {
        configs.postValue(event)
    }

    /** A notification's action: a URL loads; a route goes to the page, to navigate within this product's app. */
    override fun onPageUrl(url: String) {
        if (Uri.parse(url).isRelative) reThinkJSEmitter.jsRethinkPushDeepLinkingNavigate(AppConfig.getProductType().name, url) else loadUrl(url)
    }

    fun handleIntent(intent: Intent) {
        notificationService.handleNotificationIntent(intent, this)
    }

    fun loadUrl(url: String) {
        savedStateHandle.set(KEY_URL, url)
        this.url.value = url
    }

    /** Asks the page to hand its local storage back through the bridge. */
    fun showLocalStorage() {
        script.value = "javascript: nativeBridge.generic.performNativeCall && nativeBridge.generic.performNativeCall('showLocalStorage', JSON.stringify(localStorage));"
    }

    fun handleLoginFailure() {
        crashlyticsManager.log("Customer card requested without a logged-in user")
    }

    /** Applies the front-end language that the page stored. */
    fun refreshLanguage() {
        (appContext.applicationContext as? AbstractApplication)?.applySavedLanguage()
    }

    fun onLanguageChanged() {
        refreshLanguage()
    }

    fun setHasUnread(hasUnread: Boolean) {
        unread.value = hasUnread
    }

    companion object {
        private const val KEY_URL = "url"
    }
}
