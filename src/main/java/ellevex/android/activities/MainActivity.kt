/*
 * Hosts the app's web page in one WebView and connects native features to it. onCreate first has
 * the activity component inject the lateinit fields, then hands this activity to the clients,
 * presenters and managers, enables JavaScript with a bridge object, shows the splash, and observes
 * the view model for URLs to load, scripts to run, deep links and remote config. Managers send
 * scripts back through onResult, which runs them on the UI thread until destruction starts. Page
 * errors, Retry and a forced update decide whether the splash stays up, and onAppReady removes it
 * once the page has loaded. Activity and permission results are passed to the chrome client, the
 * video ident manager, the barcode scanner and the upgrade manager.
 */
package ellevex.android.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.messaging.FirebaseMessaging
import com.google.zxing.integration.android.IntentIntegrator
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import de.tipico.games.R
import ellevex.android.app.ElleVexApplication
import ellevex.android.app.LifecycleListener
import ellevex.android.core.firebase.FirebaseMessageListener
import ellevex.android.core.integrations.Integration
import ellevex.android.core.manager.SettingsStore
import ellevex.android.core.utils.AppConfig
import ellevex.android.core.utils.RemoteConfig
import ellevex.android.core.utils.Store
import ellevex.android.customerCard.CustomerCardScreen
import ellevex.android.fingerprint.EnableFingerprintFragment
import ellevex.android.fingerprint.FingerprintPresenter
import ellevex.android.integrations.AppCenterIntegration
import ellevex.android.integrations.AppIntegrations
import ellevex.android.integrations.PlayServicesIntegration
import ellevex.android.manager.biometric.AuthManager
import ellevex.android.manager.crashlytics.CrashReporter
import ellevex.android.manager.emarsys.EmarsysManager
import ellevex.android.manager.idnowauto.IdNowAutoManager
import ellevex.android.manager.idnowvideo.IdNowVideoManager
import ellevex.android.manager.rating.GooglePlayRatingManagerImpl
import ellevex.android.manager.rating.RatingManager
import ellevex.android.manager.rethink.ReThinkJsBridge
import ellevex.android.manager.splash.SplashScreenManager
import ellevex.android.manager.upgrade.UpgradeManager
import ellevex.android.receiver.PhoneUnlockedReceiver
import ellevex.android.tracking.TrackingManager
import ellevex.android.utils.AndroidUtils
import ellevex.android.utils.AppSettings
import ellevex.android.utils.AppState
import ellevex.android.utils.AppWebViewClient
import ellevex.android.utils.CallbackFlagSink
import ellevex.android.utils.DownloadHandler
import ellevex.android.utils.ErrorKind
import ellevex.android.utils.FileChoosingWebChromeClient
import ellevex.android.utils.ImageStorage
import ellevex.android.utils.JavaScriptInterface
import ellevex.android.utils.PreferenceStore
import ellevex.android.views.RateDialogFragment
import ellevex.android.views.SplashView
import ellevex.android.views.tutorialWizard.TutorialWizardFragment

/**
 * The single web view host. Its fields are set by the activity component (ActivityCallbacks)
 * before super.onCreate, as a Hilt entry point's are.
 */
class MainActivity : AppCompatActivity(), GeneratedComponentManager<Any>, StringCallback,
    RateDialogFragment.LowRatingListener, TutorialWizardFragment.ShowPushTutorialListener,
    SplashView.RetryListener, LifecycleListener {

    /**
     * The component's inject call at the start of onCreate sets all of these fields, and reading
     * one before that throws UninitializedPropertyAccessException.
     */
    lateinit var appSettings: AppSettings
    lateinit var webViewClient: AppWebViewClient
    lateinit var webChromeClient: FileChoosingWebChromeClient
    lateinit var fingerprintPresenter: FingerprintPresenter
    lateinit var phoneUnlockedReceiver: PhoneUnlockedReceiver
    lateinit var crashlyticsManager: CrashReporter
    lateinit var trackingManager: TrackingManager
    lateinit var appCenterIntegration: AppCenterIntegration
    lateinit var customerCardManager: CustomerCardScreen
    lateinit var cookieManager: CookieManager
    lateinit var upgradeManager: UpgradeManager
    lateinit var splashScreenManager: SplashScreenManager
    lateinit var idNowVideoManager: IdNowVideoManager
    lateinit var idNowAutoManager: IdNowAutoManager
    lateinit var ratingManager: RatingManager
    lateinit var apiService: PreferenceStore
    lateinit var okHttpClient: PreferenceStore
    lateinit var preferences: AppState
    lateinit var integration: Integration
    lateinit var appRater: ImageStorage
    lateinit var androidUtils: AndroidUtils
    lateinit var remoteConfig: RemoteConfig
    lateinit var callbackFlagSink: CallbackFlagSink
    lateinit var debugPanelHandler: DebugPanelHandler
    lateinit var emarsysManager: EmarsysManager
    lateinit var accountManager: AuthManager
    lateinit var reThinkPreferencesManager: SettingsStore
    lateinit var reThinkJsEmitter: ReThinkJsBridge
    lateinit var firebaseHelper: FirebaseMessageListener

    /**
     * Created on first use, which is the inject call in onCreate; generatedComponent delegates to
     * it.
     */
    private val componentManager by lazy { ActivityComponentManager(this) }

    /**
     * ViewModelProvider builds this through getDefaultViewModelProviderFactory below and keeps it
     * across configuration changes, so a recreated activity gets the same view model, whose
     * started flag stops start() from running twice.
     */
    val viewModel: MainViewModel by lazy { ViewModelProvider(this).get(MainViewModel::class.java) }

    /**
     * Assigned from the layout right after setContentView, before anything else in onCreate uses
     * them.
     */
    lateinit var webView: WebView
    lateinit var webViewContainer: View
    lateinit var webViewWrapper: View
    /**
     * Null while no splash is attached; setupSplashScreen creates it and dismissSplash clears it.
     */
    var splashView: SplashView? = null
        private set

    /** A page error without connectivity shows the splash's no-connection state with Retry. */
    var connectionErrorType: ErrorKind.ConnectionErrorType? = null
        set(value) {
            // Only NO_CONNECTION brings up the no-network splash; onRetry sets null, which only
            // clears the field.
            field = value
            if (value == ErrorKind.ConnectionErrorType.NO_CONNECTION) showSplashNoNetwork()
        }
    /**
     * Set first in onDestroy, so scripts that onResult posts later are dropped instead of reaching
     * the web view.
     */
    var isDestroying = false
        private set
    var isUserActive = false
        private set
    /**
     * Last value passed to onWebViewProgressChanged.
     */
    var webViewProgress = 0
        private set
    /**
     * True only while setSplashPending(true) holds the splash for a forced update, so onAppReady
     * does not remove it.
     */
    private var splashPending = false
    /**
     * Empty until the first remote config arrives, so until then showRateDialog always takes the
     * dialog branch.
     */
    private var remoteConfigs: Map<String, Any?> = emptyMap()

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    /**
     * Wraps the default factory in Hilt's activity factory, which lets the view model be built
     * with its injected constructor arguments.
     */
    override fun getDefaultViewModelProviderFactory() =
        DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory())

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        (generatedComponent() as ActivityCallbacks).inject(this)
        // Injection on the line above comes before super.onCreate, so the fields are already set
        // when anything that super.onCreate restores, such as fragments, reaches them.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The !! throws if the layout lacks one of these ids.
        webView = findViewById<WebView>(R.id.web_view)!!
        webViewContainer = findViewById<View>(R.id.web_view_container)!!
        webViewWrapper = findViewById<View>(R.id.web_view_wrapper)!!

        // Each helper gets this activity before the web view is configured with it, since its
        // callbacks call back into the activity.
        webViewClient.setMainActivity(this)
        webChromeClient.attachActivity(this)
        fingerprintPresenter.attach(this)
        (supportFragmentManager.findFragmentByTag("tag-fingerprint-enable-fragment") as? EnableFingerprintFragment)?.setListener(fingerprintPresenter)
        debugPanelHandler.attach(this)
        debugPanelHandler.onCreate()
        idNowVideoManager.setJsEmitterCommunication(this)
        idNowAutoManager.setJsEmitterCommunication(this)
        idNowAutoManager.idNowAutoInit(this)
        reThinkJsEmitter.setJsEmitterCommunication(this)
        // When debugging is enabled the debug panel becomes the page listener; sendDataToJs and
        // onFirebaseTokenReceived reach it through ?. calls, which do nothing while it is null.
        if (AppConfig.isDebugEnabled) {
            debugPanelHandler.buildDebugPanel()
            debugPanelHandler.setupEndpointSpinner()
            webViewClient.pageListener = debugPanelHandler
        }

        // The page relies on JavaScript and DOM storage for the bridge below.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = webViewClient
        webView.webChromeClient = webChromeClient
        webView.setDownloadListener(DownloadHandler(this))
        cookieManager.setAcceptCookie(true)
        // The page reaches this bridge object as the global named by JS_INTERFACE_NAME.
        webView.addJavascriptInterface(
            JavaScriptInterface(
                this, this, fingerprintPresenter, customerCardManager, preferences, appSettings, apiService,
                crashlyticsManager, idNowVideoManager, idNowAutoManager, integration, trackingManager,
                accountManager, reThinkPreferencesManager, emarsysManager, reThinkJsEmitter, callbackFlagSink,
                applicationContext
            ), JS_INTERFACE_NAME
        )

        (application as? ElleVexApplication)?.appLifecycleObserver?.setListener(this)
        // Registered for unlock and screen-off broadcasts; onDestroy unregisters it, so the two
        // calls must stay paired.
        registerReceiver(phoneUnlockedReceiver, IntentFilter().apply {
            addAction(Intent.ACTION_USER_PRESENT)
            addAction(Intent.ACTION_SCREEN_OFF)
        })

        // setupSplashScreen returns early if a splash already exists, so starting the animation
        // here acts on the one just added.
        setupSplashScreen()
        startSplashAnimation()

        appCenterIntegration.start(application)
        // Huawei builds check their own services; every other store checks Play services.
        when (AppConfig.store) {
            Store.HUAWEI -> AppIntegrations.checkAvailable(this)
            else -> PlayServicesIntegration.isPlayServicesAvailable(this)
        }

        // The observers follow this activity's lifecycle, and LiveData hands its latest value to a
        // new observer, so a recreated activity reloads the last URL.
        viewModel.urlToLoad.observe(this) { url -> webView.loadUrl(url) }
        viewModel.jsToRun.observe(this) { script -> onResult(script) }
        viewModel.deepLinkUrl.observe(this) { url -> if (url != null) loadUrl(url) }
        viewModel.remoteConfigs.observe(this) { configs -> onRemoteConfigs(configs) }
        // start() runs once per view model; the launch intent is then handled like the later ones
        // in onNewIntent.
        viewModel.start()
        handleIntent(intent)
    }

    /**
     * Intents sent to the already running activity take the same path as the launch intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * Notification intents go to the view model first; the CRM SDK then tracks the same intent as
     * a deep link.
     */
    private fun handleIntent(intent: Intent) {
        viewModel.handleIntent(intent)
        emarsysManager.emarsysTrackDeepLink(this, intent)
    }

    /** The remote switches land where the app reads them: push on/off in the Firebase store, the review CSV and the browser URL regex in the state. */
    private fun onRemoteConfigs(configs: Map<String, Any>) {
        // Kept for showRateDialog, which reads the Play review flag from it.
        remoteConfigs = configs
        // Only a Boolean true enables push; a missing key or the string "true" gives false.
        okHttpClient.putBoolean("push_notifications_enabled", configs["enable_push_notifications"] == true)
        (configs["app_review_csv"] as? String)?.let { preferences.redirectCsv = it }
        // the state keeps the external-URL regex that UrlClassifier matches as deviceId; an empty one would match every URL
        (configs["browser_url_regex"] as? String)?.takeIf { it.isNotEmpty() }?.let { preferences.deviceId = it }
        // The upgrade manager gets the whole map and decides from it itself.
        upgradeManager.performUpgradeCheck(this, configs)
        // Needs both the flag and an unviewed tutorial; showTutorial adds its own guard against a
        // second copy.
        if (configs["show_notifications_tutorial"] == true && !TutorialWizardFragment.isTutorialViewed(apiService)) {
            showTutorial()
        }
    }

    override fun onDestroy() {
        // Set before anything else so that onResult stops touching the web view.
        isDestroying = true
        (application as? ElleVexApplication)?.appLifecycleObserver?.setListener(null)
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(phoneUnlockedReceiver)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to all three handlers; parseActivityResult returns null for results
        // that are not from the scanner, and a scan without contents does nothing.
        webChromeClient.handleActivityResult(requestCode, resultCode, data)
        idNowVideoManager.proceedIdNowVideoResult(requestCode, resultCode, data)
        IntentIntegrator.parseActivityResult(requestCode, resultCode, data)?.contents?.let { customerCardManager.processBarcode(this, it) }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        webChromeClient.handlePermissionResult(requestCode, permissions, grantResults)
        // Needs the 1005 request and a first grant of PERMISSION_GRANTED; an empty grantResults,
        // as after a cancelled request, gives null and skips the download.
        if (requestCode == 1005 && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) upgradeManager.executeDownloadTask(this)
    }

    /** Runs a script in the page (the native-to-page emitter of the managers and presenters). */
    override fun onResult(result: String) {
        // Drops a leading "javascript:" and the spaces, so "javascript: foo()" runs as "foo()";
        // posted to the UI thread because callers may be on other threads.
        runOnUiThread { if (!isDestroying) webView.evaluateJavascript(result.removePrefix("javascript:").trim(), null) }
    }

    /**
     * Goes through the view model so the URL is saved in its SavedStateHandle; the urlToLoad
     * observer then loads it.
     */
    fun loadUrl(url: String) {
        viewModel.loadUrl(url)
    }

    fun reloadWebView() {
        webView.reload()
    }

    fun clearWebCache() {
        webView.clearCache(true)
    }

    /** Data the page handed back for the debug panel. */
    fun sendDataToJs(data: String) {
        webViewClient.pageListener?.onLoadUrl(data)
    }

    /** The page reports that it has loaded. */
    fun onAppReady() {
        // A forced update keeps the splash up even after the page reports that it is ready.
        if (!splashPending) dismissSplash()
    }

    /** The user logged in: the debug drawer shows the id, and the push token goes to the services and the page. */
    fun onFirebaseTokenReceived(customerId: String) {
        // The id reaches the page listener only where one is set, as in debug builds.
        webViewClient.pageListener?.onUrlRequested(customerId)
        try {
            // The token arrives asynchronously; a failed task is ignored and neither receiver is
            // called.
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    firebaseHelper.onNewToken(task.result)
                    reThinkJsEmitter.jsRethinkRegisterDeviceToken(task.result)
                }
            }
        } catch (e: IllegalStateException) {
            // An IllegalStateException from the Firebase lookup is logged instead of crashing the
            // activity.
            crashlyticsManager.logException(e)
        }
    }

    fun setUserActive(active: Boolean) {
        isUserActive = active
    }

    fun checkConnectivity(): Boolean {
        val manager = getSystemService(ConnectivityManager::class.java)
        @Suppress("DEPRECATION")
        return manager?.activeNetworkInfo?.isConnected == true
    }

    fun handleTimeoutError(errorCode: Int, description: String) {
        crashlyticsManager.logError(TAG, "web view error $errorCode: $description")
        // Every error is logged, but only a timeout brings up the no-network splash.
        if (errorCode == WebViewClient.ERROR_TIMEOUT) showSplashNoNetwork()
    }

    fun checkServerReachability(errorCode: Int, description: String) {
        // Host lookup and connect failures count as an unreachable server; other codes are ignored
        // here.
        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_CONNECT) {
            crashlyticsManager.logError(TAG, "server not reachable: $description")
            showSplashNoNetwork()
        }
    }

    fun handleHttpError(statusCode: Int) {
        crashlyticsManager.logError(TAG, "http error $statusCode")
    }

    fun onWebViewProgressChanged(progress: Int) {
        webViewProgress = progress
    }

    fun setupSplashScreen() {
        // Returns early while a splash exists, so callers can call this without checking.
        if (splashView != null) return
        val splash = SplashView(this, splashScreenManager)
        splash.setListener(this)
        (webViewWrapper as ViewGroup).addView(splash)
        splashView = splash
    }

    fun startSplashAnimation() {
        splashView?.startLogoAnimation(this)
    }

    fun showSplashNoNetwork() {
        // Re-creates the splash if it was already dismissed, so the no-connection state can always
        // be shown.
        setupSplashScreen()
        splashView?.showNoConnection(this, R.string.no_connection_text)
    }

    fun dismissSplash() {
        // Marked even when no splash was up.
        preferences.isInMainView = true
        splashView?.let {
            it.stopAnimations()
            it.removeFromParent()
        }
        splashView = null
    }

    /** Keeps the splash up for a forced update, with its controls there; any other update leaves it to the page. */
    fun setSplashPending(forced: Boolean) {
        // A non-forced update clears the flag, so the next onAppReady dismisses the splash.
        splashPending = forced
        setupSplashScreen()
        if (forced) splashView?.showRetryState()
    }

    /** The app came back from the background: the page hears it from the fingerprint presenter. */
    override fun onForeground() {
        // The activity only forwards the event; it keeps no state of its own for it.
        fingerprintPresenter.onAppForeground()
    }

    override fun onBackground() {
    }

    override fun onRetry() {
        // Setting null only clears the error, then the splash is rebuilt, animated again and the
        // page reloaded.
        connectionErrorType = null
        setupSplashScreen()
        startSplashAnimation()
        reloadWebView()
    }

    fun startFingerprintPrompt() {
        fingerprintPresenter.showEnableFragment()
    }

    fun startFingerprintTestLogin() {
        fingerprintPresenter.showFingerprint(getString(R.string.app_name))
    }

    fun showRateDialog() {
        val manager = ratingManager
        // The Play review flow needs both the remote flag set to true and the Play manager;
        // otherwise the dialog is shown only while the fragment state is unsaved, since a commit
        // after that throws.
        if (remoteConfigs["app_review_in_google_play"] == true && manager is GooglePlayRatingManagerImpl) {
            manager.beginRating(supportFragmentManager, this, ::composeEmail)
        } else if (!supportFragmentManager.isStateSaved) {
            RateDialogFragment.newInstance().show(supportFragmentManager, RateDialogFragment::class.java.simpleName)
        }
    }

    override fun onLowRating(rate: Float) {
        // Opens the feedback email with the production address, a subject carrying the version
        // name and an empty body.
        composeEmail(
            getString(R.string.google_rating_feedback_email_address_production),
            getString(R.string.google_rating_feedback_email_title, de.tipico.games.BuildConfig.VERSION_NAME),
            ""
        )
    }

    private fun composeEmail(address: String, subject: String, body: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$address"))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, body)
        // Without an app that handles mailto, resolveActivity returns null and nothing happens.
        if (intent.resolveActivity(packageManager) != null) startActivity(intent)
    }

    fun showTutorial() {
        // The tag check keeps a second tutorial from being added, and the state check avoids
        // committing after the state was saved.
        if (supportFragmentManager.findFragmentByTag(TUTORIAL_TAG) == null && !supportFragmentManager.isStateSaved) {
            supportFragmentManager.beginTransaction()
                .add(R.id.web_view_wrapper, TutorialWizardFragment(), TUTORIAL_TAG)
                .commit()
        }
    }

    /** The tutorial was closed (done or skip): it is not shown again. */
    override fun showPushTutorial() {
        // Written to the same store that onRemoteConfigs passes to
        // TutorialWizardFragment.isTutorialViewed.
        apiService.putBoolean("PUSH_TUTORIAL_VIEWED", true)
    }

    companion object {
        const val REQUEST_CODE_APP = 1
        /**
         * The global name under which the page sees the bridge object added in onCreate.
         */
        const val JS_INTERFACE_NAME = "Android"
        private const val TAG = "MainActivity"
        private const val TUTORIAL_TAG = "push_tutorial"
    }
}
