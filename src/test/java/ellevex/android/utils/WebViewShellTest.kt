/*
 * Checks the jobs of the WebView shell by calling the WebViewClient and WebChromeClient that
 * MainActivity installed, as the WebView would, and reading the results from Robolectric shadows:
 * status bar colour, recorded connection error, started intents, file chooser results, permission
 * answers, download requests and stored session state. The activity is lazy, so each test starts
 * the app on first use. Any external intent a test expects to start is first made resolvable
 * through the package manager shadow.
 */
package ellevex.android.utils

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import de.tipico.games.R
import ellevex.android.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import org.junit.runner.RunWith
import ellevex.android.AppTestRunner
import ellevex.android.startApp
import org.robolectric.Shadows.shadowOf

/**
 * The WebView shell's jobs, each from the started MainActivity through the clients it installed.
 */
@RunWith(AppTestRunner::class)
class WebViewShellTest {

    private val activity: MainActivity by lazy { startApp() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun casinoPagesColourTheStatusBarAndAnErrorOfflineIsRecordedAsNoConnection() {
        // The colour follows each page start: a casino path gives the casino colour, and the next
        // non-casino page sets the normal colour back.
        activity.webViewClient.onPageStarted(activity.webView, "https://www.ellevex.example/casino/lobby", null)
        assertEquals(ContextCompat.getColor(activity, R.color.colorCasinoStatusBar), activity.window.statusBarColor)
        activity.webViewClient.onPageStarted(activity.webView, "https://www.ellevex.example/sports", null)
        assertEquals(ContextCompat.getColor(activity, R.color.statusBarColor), activity.window.statusBarColor)

        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, a host lookup error must be recorded as no connection rather
        // than as another error kind.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        activity.webViewClient.onReceivedError(activity.webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", "https://www.ellevex.example/")
        assertEquals(ErrorKind.ConnectionErrorType.NO_CONNECTION, activity.connectionErrorType)
    }

    @Test
    fun aBrowserLinkOpensOutsideWithoutItsFlagAndSitePagesStay() {
        val stripped = "https://www.ellevex.example/help?x=1"
        // The resolve info is registered for the URL without its flag, which is the data the
        // started view intent must carry.
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(stripped)), ResolveInfo())

        // true means the WebView must not load the URL itself.
        assertTrue(activity.webViewClient.shouldOverrideUrlLoading(activity.webView, "$stripped&browser=true"))
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(stripped, opened.dataString)

        assertFalse(activity.webViewClient.shouldOverrideUrlLoading(activity.webView, "https://www.ellevex.example/sports"))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun theCasinoLinkWithoutTheCasinoAppAndPopUpWindowsGoToTheBrowser() {
        // The casino scheme, with no app here to handle it, is expected to become a browser
        // landing URL carrying browser=true.
        assertTrue(activity.webViewClient.shouldOverrideUrlLoading(activity.webView, "tipico-sports-casino://lobby"))
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.startsWith("https://www.ellevex.example/en/s/landing/MobileApp?browser=true"))

        val popUpUrl = "https://partner.example/promo"
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(popUpUrl)), ResolveInfo())
        val transport = activity.webView.WebViewTransport()
        // The message's obj is a WebViewTransport; the client puts the new pop-up WebView into it,
        // which is how the test gets hold of the pop-up.
        val message = Message.obtain(Handler(Looper.getMainLooper())).apply { obj = transport }
        assertTrue(activity.webChromeClient.onCreateWindow(activity.webView, false, true, message))
        val popUp = transport.webView
        // The pop-up's first page start must hand its URL to the browser instead of loading it.
        shadowOf(popUp).webViewClient.onPageStarted(popUp, popUpUrl, null)
        assertEquals(popUpUrl, shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun aChosenFileIsHandedBackToThePage() {
        // The chooser expected here offers a camera entry, so storage and camera access are
        // granted first.
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        var received: Array<Uri>? = null
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }

        // Returning true claims the request; the callback is expected to get the chosen files once
        // a result arrives under FILE_CHOOSER_REQUEST_CODE.
        assertTrue(activity.webChromeClient.onShowFileChooser(activity.webView, ValueCallback { received = it }, params))
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        assertEquals(FileChoosingWebChromeClient.FILE_CHOOSER_REQUEST_CODE, chooser.requestCode)

        // the camera entry writes its photo to the file the chooser named; the result then carries no data
        val capture = chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!![0] as Intent
        val photo = File(capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!)
        photo.writeBytes(byteArrayOf(1, 2, 3))
        // A null result intent is the camera case: the client must hand back the written photo as
        // one MediaStore images URI.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null)
        assertEquals(1, received!!.size)
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.authority, received!![0].authority)
    }

    @Test
    fun webViewPermissionsAreGrantedToLocalFilesOnly() {
        // A minimal request that records whether grant or deny was called; null means neither was.
        class Request(private val from: String) : PermissionRequest() {
            var granted: Boolean? = null
            override fun getOrigin(): Uri = Uri.parse(from)
            override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE)
            override fun grant(resources: Array<out String>?) { granted = true }
            override fun deny() { granted = false }
        }
        val local = Request("file:///")
        val remote = Request("https://other.example/")
        activity.webChromeClient.onPermissionRequest(local)
        activity.webChromeClient.onPermissionRequest(remote)
        // Idling runs any answer the client posted to the main looper before the results are read.
        idle()
        assertEquals(true, local.granted)
        assertEquals(false, remote.granted)
    }

    @Test
    fun aDownloadGoesToTheSystemDownloadManager() {
        val url = "https://www.ellevex.example/files/terms.pdf"
        // Goes through the listener MainActivity set on the WebView; one call must enqueue exactly
        // one request.
        shadowOf(activity.webView).downloadListener.onDownloadStart(url, "agent", "attachment", "application/pdf", 10L)
        val manager = shadowOf(activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        assertEquals(1, manager.requestCount)
        // The request id is not fixed, so the first present request among ids 0 to 3 is taken.
        val request = (0L..3L).firstNotNullOf { manager.getRequest(it) }
        assertEquals(url, shadowOf(request).uri.toString())
    }

    @Test
    fun sessionCookiesOfAFinishedPageAreKeptInTheAppState() {
        val url = "https://www.ellevex.example/"
        val cookies = CookieManager.getInstance()
        // Cookies are set in the process-wide CookieManager, where the client looks once the page
        // finishes.
        cookies.setCookie(url, "JSESSIONID=abc123")
        cookies.setCookie(url, "SLAVE_ID=7")
        cookies.setCookie(url, "login=1")

        // The finished page is expected to copy JSESSIONID and SLAVE_ID into preferences and, from
        // the login cookie, to mark the user logged in in both appSettings and preferences.
        activity.webViewClient.onPageFinished(activity.webView, url)

        assertEquals("abc123", activity.preferences.jsessionId)
        assertEquals("7", activity.preferences.slaveId)
        assertEquals(true, activity.appSettings.isUserLoggedIn())
        assertTrue(activity.preferences.isLoggedIn)
    }
}
