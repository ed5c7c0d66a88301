/*
 * Drives the app's main WebView: it decides which navigations leave the WebView, reacts to
 * finished pages and forwards load errors to MainActivity. shouldOverrideUrlLoading tries
 * app-intent URLs first, then casino deep links, then known URLs, which are stripped and opened
 * externally. Each finished page is checked for a delivered bet to count, which may lead to a
 * rating prompt; attribution cookies are then written, and the session and login cookies are
 * copied into AppState and AppSettings. setMainActivity must be called before any page loads,
 * because the activity and the external opener are lateinit and most callbacks use them.
 */
package ellevex.android.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.provider.Settings
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import com.adjust.sdk.Adjust
import de.tipico.games.R
import java.net.URI
import java.net.URISyntaxException
import ellevex.android.activities.MainActivity
import ellevex.android.core.utils.Logger
import ellevex.android.tracking.TrackingManager

class AppWebViewClient(
        private val appSettings: AppSettings,
        private val state: AppState,
        private val preferences: PreferenceStore,
        private val analyticsEvents: TrackingManager,
        private val cookieManager: CookieManager) : WebViewClient() {

  private lateinit var mainActivity: MainActivity
  private lateinit var externalBrowserLoader: ExternalLinkOpener
  var pageListener: WebViewListener? = null

  init {
    // Hands the injected cookie manager to CookieWriter, so addCookie writes to the same store
    // that trackAdjustAttribution reads back.
    CookieWriter.sCookieManager = cookieManager
  }

  private fun handleCasinoDeepLink(url: String): Boolean {
    var deepLinkHandled = false
    // Both checks are plain substring tests on the whole URL. On a casino front end, any URL
    // containing "casino" matches.
    var casinoScheme = "tipico-sports-casino://"
    if (state.isCasinoFrontEnd) {
      casinoScheme = "casino"
    }
    if (url.contains(casinoScheme)) {
      // Reported as handled whether the app launches or a browser opens, so the WebView never
      // loads the URL itself.
      deepLinkHandled = true
      if (isCasinoAppInstalled) {
        launchCasinoApp()
      } else {
        openExternalUrl("https://www.ellevex.example/en/s/landing/MobileApp?browser=true#_ga=2.245648772.1286531123.1581934311-1833733153.1568926520")
      }
    }
    return deepLinkHandled
  }

  private val isCasinoAppInstalled: Boolean
    get() {
      // getPackageInfo throws when the package is absent, and any exception counts as not
      // installed.
      try {
        mainActivity.packageManager.getPackageInfo("ellevex.android.casino",
                PackageManager.GET_ACTIVITIES)
        return true
      } catch (e: Exception) {
        return false
      }

    }

  private fun extractRootDomain(url: String?): String? {
    url?.let {
      try {
        val uri = URI(it)
        val host = uri.host

        // Extract the root domain from the last two host labels, without subdomains
        val hostParts = host.split(".")
        if (hostParts.size > 1) {
          val rootDomain = hostParts[hostParts.size - 2] + "." + hostParts[hostParts.size - 1]
          return uri.scheme + "://." + rootDomain + "/"
        }
      } catch (e: URISyntaxException) {
        // not a valid URI, so there is no domain
      }
    }
    return null
  }

  private fun trackAdjustAttribution(url: String?, context: Context?) {
    url?.let { url ->
      context?.let { context ->
        if (cookieManager.getCookie(url) == null) {
          Logger.logDebugTagged("WebViewClient", "CookieString: null")
          return
        }

        // Null when the id was never stored, in which case addCookieIfNotEmpty skips it.
        val gaId = preferences.getString("ad_id", null)
        var androidId: String? = try {
          Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
          ""
        }

        // Can be null while the SDK has no id yet; nulls and empty strings produce no cookie.
        val adid: String? = Adjust.getAdid()

        androidId = androidId ?: ""

        val rootDomain = extractRootDomain(url)
        rootDomain?.let { domain ->
          // Helper inner function to add cookies
          fun addCookieIfNotEmpty(key: String, value: String?) {
            if (!value.isNullOrEmpty()) {
              CookieWriter.addCookie(key, value, domain)
            }
          }

          addCookieIfNotEmpty("adjustADID", adid)
          addCookieIfNotEmpty("adjustGPS_ADID", gaId)
          addCookieIfNotEmpty("adjustANDROID_ID", androidId)
          addCookieIfNotEmpty("adjustToken", "YOUR_ADJUST_APP_TOKEN")
          addCookieIfNotEmpty("adjustAffiliateId", "9078")
        }

        // Save session and login state from the cookies
        val cookieString = cookieManager.getCookie(url)
        val jsessionIdCookie = CookieParser.getCookieByKey(cookieString, "JSESSIONID")
        val slaveIdCookie = CookieParser.getCookieByKey(cookieString, "SLAVE_ID")
        val loginCookie = CookieParser.getCookieByKey(cookieString, "login")

        // Element 1 of each parsed result is stored as the value. A missing cookie leaves the
        // previous state untouched.
        jsessionIdCookie?.let {
          state.jsessionId = it[1]
        }

        slaveIdCookie?.let {
          state.slaveId = it[1]
        }

        loginCookie?.let {
          // Only "1" means logged in. Any other value logs the user out, which also updates
          // state.isLoggedIn through setUserLoggedIn.
          appSettings.setUserLoggedIn(it[1] == "1")
        }
      }
    }
  }



  /**
   * Only reached after isCasinoAppInstalled has returned true.
   */
  private fun launchCasinoApp() {
    val launchIntent = mainActivity.packageManager.getLaunchIntentForPackage("ellevex.android.casino")
    mainActivity.startActivity(launchIntent)
  }

  private fun openExternalUrl(urlStr: String) {
    val intent = Intent(Intent.ACTION_VIEW)
    intent.data = Uri.parse(urlStr)
    mainActivity.startActivity(intent)
  }

  private fun updateStatusBarColor(url: String?) {
    // Colors change only for a non-empty URL while state.isWebViewActive is false; otherwise the
    // current color stays.
    if (!url.isNullOrEmpty() && !state.isWebViewActive) {
      // Casino paths and known casino game URLs get the casino color; every other URL gets the
      // default color.
      if (url.contains("/casino") || UrlClassifier.isKnownCasinoGameUrl(url)) {
        StatusBarUtils.setStatusBarColor(mainActivity, ContextCompat.getColor(mainActivity, R.color.colorCasinoStatusBar))
      } else {
        StatusBarUtils.setStatusBarColor(mainActivity, ContextCompat.getColor(mainActivity, R.color.statusBarColor))
      }
    } else {
      Logger.logInfoTagged(TAG, "Empty url. Skip updating statusBar color.")
    }
  }

  fun setMainActivity(activity: MainActivity) {
    this.mainActivity = activity
    externalBrowserLoader = ExternalLinkOpener(activity)
  }

  override fun onPageFinished(view: WebView?, url: String?) {
    super.onPageFinished(view, url)
    // A placed bet is recognised by the "#editor/delivered" fragment, and a null URL counts as no
    // bet.
    val isBetPlaced = if (url != null) url.contains("#editor/delivered") else false
    Logger.logInfoTagged("OnPageFinished", "callback is fired for url: " + url)
    if (isBetPlaced) {
      analyticsEvents.trackEvent("bet_placed")
      //App rating
      if (!appSettings.isAppRated()) {
        // Counting stops once the app is rated, so the stored count reflects only bets made before
        // a rating.
        appSettings.incrementPlacedBetsCount()

        // The dialog shows only when the just-incremented count equals one of the numbers listed
        // in redirectCsv.
        if (AppSettings.isPlacedBetsCountListed) {
          // The dialog is skipped while the activity is being torn down.
          if (!mainActivity.isDestroying) {
            mainActivity.showRateDialog()
          }
        }
      }
    }

    // Runs for every finished page, not only bet pages, so session and login state refresh on each
    // load.
    trackAdjustAttribution(url, view?.context)
    if (pageListener != null) {
      pageListener!!.onPageFinished(view, url)
    }
    // Ends the load timing on every finished page; onReceivedError ends it too.
    analyticsEvents.endEvent("app_load")
  }

  override fun onPageStarted(view: WebView?, url: String?, favIcon: Bitmap?) {
    super.onPageStarted(view, url, favIcon)
    Logger.logInfoTagged(TAG, "Starting a page with url: $url")
    updateStatusBarColor(url)
  }

  /**
   * Forwards the error to the listener first, then ends the load timing, then lets MainActivity
   * classify the failure.
   */
  override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
    Logger.logInfoTagged("onReceivedError", "for url: $failingUrl[$errorCode]  description: $description")
    if (pageListener != null) {
      pageListener!!.onReceivedError(view, errorCode, description, failingUrl)
    }
    analyticsEvents.endEvent("app_load")
    // With connectivity, the error goes to the timeout and server-reachability checks. Without it,
    // the error type is recorded, and the splash shows its no-connection state.
    if (mainActivity.checkConnectivity()) {
      mainActivity.handleTimeoutError(errorCode, description)
      // check connection to server
      mainActivity.checkServerReachability(errorCode, description)
    } else {
      mainActivity.connectionErrorType = ErrorKind.ConnectionErrorType.NO_CONNECTION
    }
  }

  override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
    super.onReceivedHttpError(view, request, errorResponse)
    // A missing response is reported as status 0.
    mainActivity.handleHttpError(errorResponse?.statusCode ?: 0)
  }


  override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
    Logger.logInfoTagged("onReceivedSslError", "for url: " + error.url + " description: " + error.primaryError)
    // Cancelling makes the load fail instead of continuing over a connection that has a
    // certificate error.
    handler.cancel()
  }

  /**
   * Returning true stops the WebView from loading the URL. Returning false lets it load normally,
   * which is also the result for a null URL.
   */
  override fun shouldOverrideUrlLoading(view: WebView, urlString: String?): Boolean {
    var result = false  // default for known URLs
    val appProtocol = UrlClassifier.isAppIntent(urlString)
    if (appProtocol) {
      val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlString))
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
      try {
        mainActivity.startActivity(intent)
        // On success the WebView stops here. If no activity can handle the intent, the exception
        // is logged and the URL falls through to the checks below.
        return true
      } catch (e: Exception) {
        AndroidUtils.helpers.logWarning(e.message)
      }

    }
    //Check if url fits to a format and proceed that urls with external browser
    AndroidUtils.helpers.logWarning("WebviewOverrideUrlLoading: $urlString")
    urlString?.let {
      result = handleCasinoDeepLink(it)
      if (!result) {
        if (UrlClassifier.isKnownUrl(it, state)) {
          // Browser-only parameters are removed before the URL is handed over, and the opener's
          // return value becomes the result.
          val url = UrlParamStripper.stripBrowserParams(it)
          result = externalBrowserLoader.openExternally(url)
        }
      }
    }
    return result
  }

  companion object {
    private val TAG = AppWebViewClient::class.java.simpleName
  }
}
