/*
 * Exercises each bridge call the page can make and checks its effect where the app leaves it: in
 * settings, in the script last evaluated in the WebView, in started activities or in preference
 * stores read asynchronously. Both the activity and the bridge are lazy, so each test gets a
 * freshly started app on first use. The bridge is the very object MainActivity registered under
 * its interface name. Work the bridge posts to the main looper shows only after idle(), while
 * values delivered to callbacks on other threads are polled with awaitValue or a wait loop.
 */
package ellevex.android.utils

import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Looper
import androidx.core.content.FileProvider
import com.google.firebase.messaging.FirebaseMessaging
import android.provider.Settings
import de.tipico.games.R
import ellevex.android.activities.MainActivity
import ellevex.android.manager.rethink2.ReThinkPreferencesManagerImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import ellevex.android.AppTestRunner
import ellevex.android.startApp
import org.robolectric.Shadows.shadowOf
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The page's calls into the app, made on the bridge object that the started MainActivity put
 * into its WebView, as the page makes them.
 */
@RunWith(AppTestRunner::class)
class JsBridgeTest {

    private val activity: MainActivity by lazy { startApp() }
    /**
     * Taken from the WebView shadow rather than built here, so the test covers the instance and
     * the registration name that MainActivity used.
     */
    private val bridge by lazy { shadowOf(activity.webView).getJavascriptInterface(MainActivity.JS_INTERFACE_NAME) as JavaScriptInterface }

    /** FileProvider keeps the roots of the first app it served; each test's app has other folders. */
    @Before
    fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Runs everything queued on the main looper; calls that post to the UI thread have no visible
     * effect until this runs.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun lastScript(): String = shadowOf(activity.webView).lastEvaluatedJavascript

    /** Reads a value that the app hands to a callback on another thread, until it is [expected]. */
    private fun <T> awaitValue(expected: T, read: ((T) -> Unit) -> Unit): T? {
        var value: T? = null
        // Each round installs a fresh latch, asks for the value and waits up to 2 s for the
        // callback. A value other than the expected one is retried after 20 ms, for at most 50
        // rounds. The last value read, possibly null, is returned so that a failing assertion
        // shows it.
        repeat(50) {
            val latch = CountDownLatch(1)
            read { value = it; latch.countDown() }
            latch.await(2, TimeUnit.SECONDS)
            if (value == expected) return value
            Thread.sleep(20)
        }
        return value
    }

    @Test
    fun quickLoginCredentialsAreStoredAndHandedBackToThePage() {
        // The page passes JSON string literals with their quotes; the stored password must have
        // them stripped.
        bridge.setPassword("\"s3cret\"")
        bridge.setUsername("\"anna\"")
        assertEquals("s3cret", activity.appSettings.getPassword())

        // Reading the property is the page's request; the answer is expected as a script evaluated
        // in the page once the looper is idled.
        bridge.password
        idle()
        assertTrue(lastScript(), lastScript().contains("putPasswordIntoBrowserLocalStorage(\"s3cret\")"))

        // Deleting is expected to leave the username empty rather than null.
        bridge.deleteUsername()
        assertEquals("", activity.appSettings.getUsername())
    }

    @Test
    fun nativeEventsRunTheirScriptInThePage() {
        // A native event maps to one fixed script resource, which must be evaluated verbatim.
        activity.reThinkJsEmitter.jsReturnedFromBackground()
        idle()
        assertEquals(activity.getString(R.string.rethink_returned_from_background), lastScript())
    }

    @Test
    fun theLoggedInUsersPushTokenGoesToThePage() {
        // FCM's own cache, as FCM leaves it once it has given this device a token (no FCM server here)
        val store = FirebaseMessaging::class.java.getDeclaredField("store").apply { isAccessible = true }
            .get(FirebaseMessaging.getInstance())
        val version = activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode.toString()
        store.javaClass.getMethod("saveToken", String::class.java, String::class.java, String::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(store, "", activity.getString(R.string.gcm_defaultSenderId), "token-7", version)

        // A user object carrying a customerId is what leads to the cached token being sent to the
        // page.
        bridge.setCurrentUser("{\"customerId\":42}")
        val script = activity.getString(R.string.rethink_register_device_token, "token-7")
        // The token script arrives asynchronously, so the loop idles and sleeps 50 ms up to 100
        // times, about 5 s, until the last evaluated script matches.
        var waited = 0
        while (shadowOf(activity.webView).lastEvaluatedJavascript != script && waited++ < 100) {
            idle()
            Thread.sleep(50)
        }
        assertEquals(script, shadowOf(activity.webView).lastEvaluatedJavascript)
    }

    @Test
    fun theUserOfThePageIsKeptForTheApp() {
        bridge.setCurrentUser("{\"customerUuid\":\"u-1\",\"username\":\"anna\"}")
        // The username comes back through a callback; orEmpty turns null into "", so the poll
        // compares strings only.
        assertEquals("anna", awaitValue("anna") { cb -> activity.reThinkPreferencesManager.getUsername({ cb(it.orEmpty()) }, null) })
    }

    @Test
    fun theLanguageOfThePageBecomesTheAppsAndAWrongCallChangesNothing() {
        // The key here is lang, not language, so the call must be ignored and the app keeps the
        // default locale's language.
        bridge.setLanguage("{\"lang\":\"fr\"}")
        assertEquals(Locale.getDefault().language, activity.appSettings.frontEndLanguage)

        // With the language key the change is applied through the main looper, hence idle before
        // the setting and the default Locale are checked.
        bridge.setLanguage("{\"language\":\"de\"}")
        idle()
        assertEquals("de", activity.appSettings.frontEndLanguage)
        assertEquals("de", Locale.getDefault().language)

        // a system change (the device language applied) leaves the app in the page's language
        Locale.setDefault(Locale.ENGLISH)
        val config = Configuration(activity.resources.configuration).apply { setLocale(Locale.ENGLISH) }
        // The application's configuration callback is expected to put the page language back into
        // both the default Locale and the configuration passed in.
        activity.application.onConfigurationChanged(config)
        assertEquals("de", Locale.getDefault().language)
        assertEquals("de", config.locales[0].language)
    }

    @Test
    fun aSharedUrlGoesToTheChooser() {
        // The shared text is the URL with a fixed hashtag prefix, sent inside a chooser.
        bridge.shareUrl("{\"url\":\"https://www.ellevex.example/bet/1\"}")
        idle()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("#ExampleWetten https://www.ellevex.example/bet/1", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun aScreenshotOfTheWebViewIsSharedAsAFile() {
        // The screenshot must come back as a content URI under the app's FileProvider authority,
        // which is why the provider's root cache is cleared before each test.
        bridge.shareScreenshot("{\"url\":\"https://www.ellevex.example/bet/1\"}")
        idle()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val image = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(activity.getString(R.string.file_provider_authority), image.authority)
        assertEquals("https://www.ellevex.example/bet/1", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun aKnownUrlOpensInTheBrowserAndAnUnknownOneDoesNot() {
        val paypal = "https://c.paypal.com"
        // The resolve info makes the view intent resolvable, so starting it is recorded; the site
        // URL must stay in the app and start nothing.
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(paypal)), ResolveInfo())
        bridge.openInBrowser("{\"url\":\"https://www.ellevex.example/sports\"}")
        assertNull(shadowOf(activity).nextStartedActivity)
        bridge.openInBrowser("{\"url\":\"$paypal\"}")
        assertEquals(paypal, shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun notificationStatesAreReportedAndTheirSettingsOpen() {
        // The four booleans are the expected arguments of the permissions script resource.
        bridge.getNativePermissions()
        idle()
        assertEquals(activity.getString(R.string.rethink_notifications_native_permissions, true, true, false, false), lastScript())

        bridge.openNotificationSettings()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
        assertEquals(activity.packageName, settings.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }

    @Test
    fun trackingConsentIsStoredInTheDataStore() {
        val manager = activity.reThinkPreferencesManager as ReThinkPreferencesManagerImpl
        // Consent arrives as a JSON map of per-service flags; the false flag must be readable from
        // the data store, and it is polled because the write is asynchronous.
        bridge.setEvidonConsent("{\"adjust\":true,\"oneSignal\":false,\"emarsys\":true}")
        assertEquals(false, awaitValue(false) { cb -> manager.isOneSignalActive(cb) })
    }

    @Test
    fun theDebugOnlyCallsDoNothingInThisReleaseBuild() {
        // The reload count is captured first because the started activity may already have
        // reloaded; only an unchanged count after the debug calls passes.
        val reloads = shadowOf(activity.webView).reloadInvocations
        bridge.clearWebViewCacheDebug()
        bridge.reloadWebViewDebug()
        idle()
        assertEquals(false, shadowOf(activity.webView).wasClearCacheCalled())
        assertEquals(reloads, shadowOf(activity.webView).reloadInvocations)
    }
}
