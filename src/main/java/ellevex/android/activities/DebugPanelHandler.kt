/*
 * Builds and runs a debug drawer for MainActivity. It moves the activity's web view wrapper into a
 * new DrawerLayout beside an inflated debug panel, then wires panel buttons that send JavaScript
 * to the page, change splash states, start fingerprint flows and load server endpoints. Call
 * attach first, because it sets the lateinit activity and jsEmitter that every other path uses;
 * onCreate then sets the fingerprint flags. buildDebugPanel creates drawer and binding and binds
 * the listeners, so setupEndpointSpinner must follow it. As a WebViewListener it writes the local
 * storage JSON, cookies, load errors, global data and user id it receives into the panel's text
 * views.
 */
package ellevex.android.activities

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ScrollView
import androidx.drawerlayout.widget.DrawerLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import de.tipico.games.R
import java.util.Locale
import ellevex.android.core.utils.AppConfig
import ellevex.android.core.utils.Logger
import ellevex.android.core.utils.ProductType
import ellevex.android.customerCard.CustomerCardScreen
import ellevex.android.databinding.DebugLayoutBinding
import ellevex.android.fingerprint.FingerprintSupport
import ellevex.android.manager.crashlytics.CrashReporter
import ellevex.android.manager.idnowauto.IdNowAutoManager
import ellevex.android.manager.idnowvideo.IdNowVideoManager
import ellevex.android.utils.AndroidUtils
import ellevex.android.utils.AppState
import ellevex.android.utils.CookieParser
import ellevex.android.utils.RatingDialogs
import ellevex.android.utils.ServerEndpoint
import ellevex.android.utils.WebViewListener
import ellevex.android.views.PairedTextLayout

/**
 * Its collaborators come in through the constructor, while the activity, drawer and binding are
 * set later by attach and buildDebugPanel.
 */
class DebugPanelHandler(
    private val state: AppState,
    private val customerCardManager: CustomerCardScreen,
    private val crashlyticsManager: CrashReporter,
    private val cookieManager: CookieManager,
    private val idNowVideoManager: IdNowVideoManager,
    private val idNowAutoManager: IdNowAutoManager
) : WebViewListener {

    /**
     * Assigned in attach from the activity itself; every button that builds a script string hands
     * it to onResult, and any use before attach throws UninitializedPropertyAccessException.
     */
    private lateinit var jsEmitter: StringCallback
    /**
     * Fixed at construction; the spinner adapter is built from this same list, so a spinner
     * position i is used directly as an index here.
     */
    private val endpoints: List<ServerEndpoint> = ServerEndpoint.getAllEndpoints()
    /**
     * Stays null until the spinner or selectCurrentEndpoint picks an endpoint; the login-insert
     * button then falls back to empty strings.
     */
    private var selectedEndpoint: ServerEndpoint? = null
    private lateinit var drawer: DrawerLayout
    private lateinit var activity: MainActivity
    private lateinit var binding: DebugLayoutBinding

    /**
     * Both flags start false and are only set by checkFingerprintSupport, so the fingerprint
     * buttons show the hardware toast if onCreate was never called.
     */
    private var hasFingerprintHardware = false
    private var hasEnrolledFingerprint = false

    /**
     * Reads binding, drawer and activity when the listeners are created, so it runs only as the
     * last step of buildDebugPanel.
     */
    private fun bindListeners() {
        binding.crashButton.setOnClickListener {
            crashlyticsManager.log("Force crash triggered in Debug Panel")
            crashlyticsManager.logException("Forced Debug Exception")
            // The log and the logged exception are sent before the throw. The exception then
            // escapes the click handler on the main thread and ends the process.
            throw RuntimeException("Forced Debug Runtime Exception")
        }

        binding.webviewToastsButton.setOnClickListener(
            ToggleColorButtonListener(
                binding,
                this
            )
        )

        binding.shareUrlButton.setOnClickListener {

            // This payload sits inside single quotes in the script below, so it must not contain a
            // single quote.
            val json = "{\"url\": \"https://www.google.com\"}"

            Logger.logVerbose("Debug shareUrl $json")

            // The && guard skips the call when nativeBridge.generic has no performNativeCall. It
            // does not cover a page where nativeBridge itself is undefined.
            val jsAlertContent =
                "javascript: nativeBridge.generic.performNativeCall && nativeBridge.generic.performNativeCall('shareUrl', '$json')"


            jsEmitter.onResult(jsAlertContent)

            drawer.closeDrawers()
        }

        binding.shareScreenshotButton.setOnClickListener {

            val json = "{\"url\": \"https://www.google.com\"}"

            Logger.logVerbose("Debug shareUrl $json")

            val jsAlertContent =
                "javascript: nativeBridge.generic.performNativeCall && nativeBridge.generic.performNativeCall('shareScreenshot', '$json')"


            jsEmitter.onResult(jsAlertContent)

            drawer.closeDrawers()
        }

        // Loads whatever is in the override field, which the spinner fills with the chosen
        // endpoint's URL but the user may edit.
        binding.endpointGoButton.setOnClickListener {
            val url = binding.endpointOverrideText.text.toString()
            loadUrl(url)
        }

        binding.showQrCodeButton.setOnClickListener {
            customerCardManager.show(activity)
            drawer.closeDrawers()
        }

        binding.rateDialogButton.setOnClickListener {
            // TipicoDe uses the shared RatingDialogs helper with the activity's settings, TipicoDk
            // does nothing, and every other product type uses the activity's own dialog; the
            // drawer closes in all three cases.
            when (AppConfig.getProductType()) {
                ProductType.TipicoDe -> RatingDialogs.showRatingDialog(
                    activity,
                    activity.appSettings,
                    activity
                )
                ProductType.TipicoDk -> Unit // no rate dialog
                else -> {
                    activity.showRateDialog()
                }
            }
            drawer.closeDrawers()
        }

        binding.fingerprintEnableButton.setOnClickListener {
            // Hardware is checked before enrollment, matching checkFingerprintSupport, which only
            // tests enrollment when hardware exists. The drawer closes only when the prompt
            // actually starts.
            when {
                !hasFingerprintHardware -> AndroidUtils.helpers.showToast("Your device doesn't have a fingerprint hardware")
                !hasEnrolledFingerprint -> AndroidUtils.helpers.showToast("You should enroll at least one fingerprint in order to use this feature")
                else -> {
                    activity.startFingerprintPrompt()
                    drawer.closeDrawers()
                }
            }
        }

        binding.fingerprintAuthButton.setOnClickListener {
            when {
                !hasFingerprintHardware -> AndroidUtils.helpers.showToast("Your device doesn't have a fingerprint hardware")
                !hasEnrolledFingerprint -> AndroidUtils.helpers.showToast("You should enroll at least one fingerprint in order to use this feature")
                else -> {
                    activity.startFingerprintTestLogin()
                    drawer.closeDrawers()
                }
            }

        }

        binding.showPushTutorialButton.setOnClickListener {
            activity.showTutorial()
            drawer.closeDrawers()
        }

        // Each splash button first dismisses any current splash and rebuilds it, then puts it into
        // one state; the hide button only dismisses.
        binding.splashScreenButton.setOnClickListener {
            activity.dismissSplash()
            activity.setupSplashScreen()
            drawer.closeDrawers()
        }

        binding.hideSplashScreenButton.setOnClickListener {
            activity.dismissSplash()
            drawer.closeDrawers()
        }

        binding.disconnectedViewButton.setOnClickListener {
            activity.dismissSplash()
            activity.setupSplashScreen()
            activity.showSplashNoNetwork()
            drawer.closeDrawers()
        }

        binding.upgradeViewButton.setOnClickListener {
            activity.dismissSplash()
            activity.setupSplashScreen()
            activity.startSplashAnimation()
            drawer.closeDrawers()
        }

        binding.showLocalStorageButton.setOnClickListener(
            StorageButtonListener(
                binding, this

            )
        )

        binding.loadLinkTesterButton.setOnClickListener {
            // setPadding takes pixels, so this inset is 40 px on each side whatever the screen
            // density.
            activity.webViewContainer.setPadding(40, 40, 40, 40)
            activity.webViewContainer.invalidate()

            activity.loadUrl("file:///android_asset/url_tests.html")
            drawer.closeDrawers()
        }

        binding.insertLoginDetailsButton.setOnClickListener {
            // The button is enabled only when the selected endpoint has a username (see
            // updateSelectedEndpoint). Both values are placed raw inside single-quoted script
            // strings, and the web view is reloaded after the script is handed off.
            val username = selectedEndpoint?.getUsername() ?: ""
            val password = selectedEndpoint?.getPassword() ?: ""
            val jsAlertContent =
                "javascript: localStorage.setItem && localStorage.setItem('username','$username'); " +
                        "localStorage.setItem && localStorage.setItem('password','$password')"


            jsEmitter.onResult(jsAlertContent)

            activity.reloadWebView()
            drawer.closeDrawers()
        }

        binding.showGlobalDataButton.setOnClickListener(
            GlobalDataButtonListener(
                binding, this
            )
        )

        binding.idnowVideoAuthorizeButton.setOnClickListener {
            // Test identification for the IDnow video SDK
            idNowVideoManager.idNowVideoAuthorize("<IDNOW_VIDEO_TEST_IDENT>", activity)
        }

        binding.idnowAutoAuthorizeButton.setOnClickListener {
            // Test identification for the IDnow auto SDK
            idNowAutoManager.idNowAutoAuthorize("<IDNOW_AUTO_TEST_IDENT>")
        }

    }

    /**
     * Enrollment is queried only when hardware is reported, so hasEnrolledFingerprint stays false
     * on devices without a sensor.
     */
    private fun checkFingerprintSupport() {
        val fingerprintSupport = FingerprintSupport
        hasFingerprintHardware = fingerprintSupport.isHardwareSupported(activity.applicationContext)

        if (hasFingerprintHardware) {
            hasEnrolledFingerprint =
                fingerprintSupport.isFingerprintEnrolled(activity.applicationContext)
        }
    }

    fun attach(activity: MainActivity) {
        this.activity = activity
        this.jsEmitter = activity
    }

    /**
     * Keeps the login-insert button in step with the choice: an endpoint whose getUsername() is
     * null disables it.
     */
    private fun updateSelectedEndpoint(endpoint: ServerEndpoint) {
        selectedEndpoint = endpoint
        binding.insertLoginDetailsButton.isEnabled = endpoint.getUsername() != null
    }

    /**
     * Expects message to be a JSON object. The old rows are cleared and the tree is rendered
     * again. If parsing fails, or the root is not an object (asJsonObject throws), one error row
     * with the raw message is appended without clearing earlier rows.
     */
    override fun onPageStarted(message: String) {
        val context = binding.storageText.context
        try {
            val storageJson = JsonParser.parseString(message)
            val jsonObject = storageJson.asJsonObject
            binding.storageText.removeExtraViews()
            populateStorageText(jsonObject, context, "")
        } catch (exception: Exception) {
            val pairedTextLayout = PairedTextLayout(
                context,
                "Error: ${exception.message}",
                -12281374,
                message,
                -11184811
            )
            binding.storageText.addView(pairedTextLayout)
        }
    }

    /**
     * Walks the object recursively. An object value adds a header row with a blank value and
     * recurses with eight more spaces of indent. Any other value adds a key/value row. Example:
     * {"a":{"b":1}} gives row "a" and then row "        b" with value 1.
     */
    private fun populateStorageText(jsonObject: JsonObject, context: Context, separator: String) {
        jsonObject.entrySet().forEach {
            var jsonElement = it.value
            // Catches string values that hold escaped JSON. For the string {"k":1}, toString gives
            // "{\"k\":1}"; removing every backslash and the outer quotes leaves {"k":1}, which is
            // parsed again. A failed parse is logged and the raw string is shown.
            if (jsonElement.toString().startsWith("\"{\\")) {
                try {
                    val finalJsonString = jsonElement.toString().replace("\\", "").let { str ->
                        str.substring(1, str.length - 1)
                    }
                    jsonElement = JsonParser.parseString(finalJsonString)
                } catch (exception: Exception) {
                    Logger.logDebugTagged("populateStorageText error", exception.message)
                }
            }
            if (jsonElement.isJsonObject) {
                val headerLayout = PairedTextLayout(
                    context,
                    separator + it.key,
                    -1926844,
                    " ",
                    -11184811
                )
                binding.storageText.addView(headerLayout)
                populateStorageText(jsonElement.asJsonObject, context, "$separator        ")
            } else {
                val pairedTextLayout = PairedTextLayout(
                    context,
                    separator + it.key,
                    -12281374,
                    jsonElement.toString(),
                    -11184811
                )
                binding.storageText.addView(pairedTextLayout)
            }

        }
    }

    override fun onReceivedError(
        view: WebView?,
        code: Int,
        description: String?,
        urlError: String?
    ) {
        // Cookies and the error row are shown only when the failing view still has a URL;
        // otherwise only a debug line is logged.
        val url = view?.url
        if (cookieManager != null && url != null) {
            val cookieStr = cookieManager.getCookie(url)
            Logger.logInfoTagged("WebClient ErrorReceived", "Error ($urlError): [$code] $description")
            Logger.logInfoTagged(
                "WebClient ErrorReceived",
                "Cookie contents ($url): ${if (cookieStr == null) "null" else "<hidden>"}"
            )
            showCookies(url, cookieStr)

            val context = binding.errorText.context
            val pairedTextLayout = PairedTextLayout(
                context,
                "Code #$code",
                -12281374,
                description.orEmpty(),
                -11184811
            )
            binding.errorText.addView(pairedTextLayout)
            binding.errorText.setText(null)
        } else {
            Logger.logDebugTagged(
                "WebClient ErrorReceived",
                "Cookie Manager: Null, url: $url"
            )
        }
    }


    override fun onLoadUrl(data: String) {
        binding.globalDataText.setText(data)
        binding.globalDataText.visibility = View.VISIBLE
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        // Runs for every finished page; it refreshes the cookie list and resets the error field to
        // "None", which an earlier onReceivedError may have filled.
        val cookieStr = cookieManager.getCookie(url)
        Logger.logInfoTagged(
            "WebClient onPageFinished",
            "Cookie contents ($url): ${if (cookieStr == null) "null" else "<hidden>"}"
        )
        showCookies(url, cookieStr)
        binding.errorText.setText("None")
    }

    override fun onUrlRequested(userId: String) {
        binding.userIdText.setText(userId)
        binding.userIdText.visibility = View.VISIBLE
    }

    private fun loadUrl(url: String) {
        drawer.closeDrawers()
        activity.viewModel.loadUrl(url)
    }

    /**
     * Must run after buildDebugPanel because it sets a listener on the bound spinner. Each
     * selection updates selectedEndpoint and overwrites the override URL field.
     */
    fun setupEndpointSpinner() {
        binding.endpointSpinner.onItemSelectedListener = (object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>?,
                view: View,
                i: Int,
                l: Long
            ) {
                updateSelectedEndpoint(endpoints[i])
                binding.endpointOverrideText.setText(endpoints[i].getUrl())
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
                // no-op
            }

        })
    }

    @SuppressLint("SetTextI18n")
    fun buildDebugPanel() {
        drawer = DrawerLayout(activity)

        val debugView =
            activity.layoutInflater.inflate(R.layout.debug_panel, drawer, false) as FrameLayout
        binding = DebugLayoutBinding.bind(debugView)

        // For these product types the endpoint controls are hidden and the spinner gets no
        // adapter, so no endpoint is selected and the login-insert button's state is left as the
        // layout sets it.
        when (AppConfig.getProductType()) {
            ProductType.GamesStore, ProductType.PVC, ProductType.TipicoDk -> {
                binding.endpointSpinner.visibility = View.GONE
                binding.endpointOverrideText.visibility = View.GONE
                binding.urlOverrideTitle.visibility = View.GONE
                binding.endpointGoButton.visibility = View.GONE
            }
            else ->  {
                binding.endpointSpinner.adapter =
                    ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, endpoints)
                selectCurrentEndpoint()
            }
        }

        // The panel shows this fixed version label.
        val version = "v2.0.0 gamesStoreTipico release"
        binding.versionText.setText(version)

        // A view can have only one parent, so the wrapper is detached before addView; otherwise
        // addView throws IllegalStateException. The -1, -1 params are MATCH_PARENT for width and
        // height.
        val webViewWrapper = activity.webViewWrapper
        (webViewWrapper.parent as ViewGroup).removeView(webViewWrapper)
        drawer.addView(webViewWrapper, FrameLayout.LayoutParams(-1, -1))
        drawer.addView(debugView)

        // Replaces the activity's whole content with the drawer, which now holds the web view
        // wrapper and the panel.
        activity.setContentView(drawer)

        // The listeners are bound last because they read the binding and drawer set above.
        bindListeners()

    }

    /**
     * Clears and rebuilds the cookie rows only when a cookie string exists. Only parsed cookies
     * with exactly two parts (name and value) become rows; others are skipped.
     */
    private fun showCookies(url: String?, cookieStr: String?) {
        binding.urlText.setText(url)
        if (cookieStr != null) {
            val cookies = CookieParser.parse(cookieStr)
            binding.cookiesText.removeExtraViews()
            cookies.cookies.forEach {
                if (it.size == 2) {
                    val context = binding.cookiesText.context
                    val pairedTextLayout = PairedTextLayout(
                        context,
                        it[0],
                        -12281374,
                        it[1],
                        -11184811
                    )

                    binding.cookiesText.addView(pairedTextLayout)
                }

            }
            binding.cookiesText.setText(null)
        } else {
            binding.cookiesText.setText("null")
        }
    }

    /**
     * Selects the first endpoint whose lowercased name matches "gamesStoreTipico" ignoring case,
     * or whose "gamesgames"-prefixed name does. It fills the same state a spinner pick would, logs
     * each non-match at wtf level, and logs once more if none matched.
     */
    private fun selectCurrentEndpoint() {
        var found = false
        for (i in endpoints.indices) {
            val endpointName = endpoints[i].name.lowercase(Locale.US)
            var productName = "gamesgames$endpointName"
            if ("gamesStoreTipico".equals(endpointName, true) || "gamesStoreTipico".equals(productName, true)
            ) {
                // The false argument selects without animation.
                binding.endpointSpinner.setSelection(i, false)
                updateSelectedEndpoint(endpoints[i])
                binding.endpointOverrideText.setText(endpoints[i].getUrl())
                found = true
                break
            } else {
                Logger.logWtfTagged(
                    "DebugPanelHandler",
                    "endpointName:$endpointName != gamesStoreTipico"
                )
            }
        }

        if (!found) {
            Logger.logDebugTagged("Debug", "Missing Build Variant Endpoint for drop down")
        }
    }

    /**
     * Only sets the fingerprint flags, so it must run after attach, since it reads
     * activity.applicationContext.
     */
    fun onCreate() {
        checkFingerprintSupport()
    }

    /**
     * Accesses the handler's private activity, which is allowed because this is a nested class.
     * The view model is asked to show local storage, and the panel is scrolled to the bottom where
     * the storage block sits.
     */
    private class StorageButtonListener(
        private val binding: DebugLayoutBinding,
        private val handler: DebugPanelHandler
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            handler.activity.viewModel.showLocalStorage()
            binding.storageText.visibility = View.VISIBLE
            binding.scrollView.fullScroll(ScrollView.FOCUS_DOWN)
        }

    }

    private class GlobalDataButtonListener(
        private val binding: DebugLayoutBinding,
        private val handler: DebugPanelHandler
    ): View.OnClickListener {

        override fun onClick(view: View?) {
            // Here app.global is passed as a script expression, not a quoted string, so the page
            // hands its object to the native call.
            val jsAlertContent =
                "javascript: nativeBridge.generic.performNativeCall && nativeBridge.generic.performNativeCall('showAppGlobalData', app.global);"
            handler.jsEmitter.onResult(jsAlertContent)
            binding.globalDataText.visibility = View.VISIBLE
        }
    }

    private class ToggleColorButtonListener(
        private val binding: DebugLayoutBinding,
        private val handler: DebugPanelHandler
    ): View.OnClickListener {

        /**
         * Flips the shared state flag and tints the button with one ARGB color when the flag is
         * enabled and another when it is disabled. The color is read back from state after the
         * write.
         */
        override fun onClick(view: View?) {

            val newValue = !handler.state.isDeShEnabled
            handler.state.isDeShEnabled = newValue
            binding.webviewToastsButton.setTextColor(if (handler.state.isDeShEnabled) 0xFF33CC33.toInt() else 0xFFCC3333.toInt())
            handler.drawer.closeDrawers()
        }
    }
}
