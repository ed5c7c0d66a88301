/*
 * Checks, under Robolectric, the splash the main activity shows over its web view when it starts
 * offline. A host-lookup error from the activity's web view client while no network is active must
 * show the no-connection text and the retry button. Retry must reload the web view once and swap
 * that text for the progress view, and onAppReady then clears the splash. The main looper is
 * advanced by hand so posted work and animations finish before each check.
 */
package ellevex.android.views

import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.webkit.WebViewClient
import de.tipico.games.R
import ellevex.android.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import ellevex.android.AppTestRunner
import ellevex.android.startApp
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The splash over the starting page: the no-connection view after a page error offline, with its retry, then the page.
 */
@RunWith(AppTestRunner::class)
class SplashViewTest {

    private val activity: MainActivity by lazy { startApp() }

    private fun runAnimations() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))

    @Test
    fun noConnectionShowsRetryWhichReloadsThePageBehindTheSplash() {
        val splash = activity.splashView!!
        assertEquals("v2.0.0", splash.findViewById<android.widget.TextView>(R.id.version_textView).text.toString())

        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        activity.webViewClient.onReceivedError(activity.webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", "https://www.ellevex.example/")
        runAnimations()
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.text_no_connection).visibility)
        val retry = splash.findViewById<View>(R.id.button_retry)
        assertEquals(View.VISIBLE, retry.visibility)

        // The count is taken before the click, so the check is relative: one more reload, whatever
        // reloads start-up already made.
        val reloads = shadowOf(activity.webView).reloadInvocations
        retry.performClick()
        runAnimations()
        assertEquals(reloads + 1, shadowOf(activity.webView).reloadInvocations)
        assertEquals(View.GONE, splash.findViewById<View>(R.id.text_no_connection).visibility)
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.progress_view).visibility)

        activity.onAppReady()
        assertNull(activity.splashView)
    }
}
