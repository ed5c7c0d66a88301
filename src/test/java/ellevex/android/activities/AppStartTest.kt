/*
 * Checks the state right after the start: the WebView's last loaded URL and a splash that is
 * shown. It then prints the visible texts of the window, and of a dialog only while that dialog is
 * still showing.
 */
package ellevex.android.activities

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ellevex.android.utils.ServerEndpoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import ellevex.android.AppTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The app's start: the Application from the manifest (its DI included), then MainActivity through
 * create, start and resume. It prints what the screen holds; `-Dellevex.url=<url>` loads another page
 * after the start, as the debug panel's endpoint override does.
 */
@RunWith(AppTestRunner::class)
class AppStartTest {

    @Test
    fun startShowsTheSplashOverTheWebViewAtTheStartUrl() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs the work the start posted to the main looper, such as the first load, before
        // anything is checked.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(ServerEndpoint.GAMES_PROD.getUrl(), shadowOf(activity.webView).lastLoadedUrl)
        val splash = activity.splashView
        assertNotNull(splash)
        assertTrue(splash!!.isShown)

        System.getProperty("ellevex.url")?.let { url ->
            activity.viewModel.loadUrl(url)
            shadowOf(Looper.getMainLooper()).idle()
        }
        println("WebView URL: " + shadowOf(activity.webView).lastLoadedUrl)
        println("Visible texts:")
        visibleTexts(activity.window.decorView).forEach { println("  $it") }
        // Only a dialog still showing is printed, since a dismissed one can remain the latest.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            println("Dialog:")
            visibleTexts(dialog.window!!.decorView).forEach { println("  $it") }
        }
    }

    /**
     * Walks the tree depth-first in child order. isShown is false when the view or any ancestor is
     * hidden, so a hidden group drops its whole subtree, and blank texts are left out.
     */
    private fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
