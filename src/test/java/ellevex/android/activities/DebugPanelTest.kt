package ellevex.android.activities

import android.os.Looper
import android.view.View
import android.webkit.ConsoleMessage
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import de.tipico.games.R
import ellevex.android.utils.JavaScriptInterface
import ellevex.android.views.PairedTextLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import ellevex.android.AppTestRunner
import ellevex.android.startApp
import org.robolectric.Shadows.shadowOf

/**
 * The debug drawer as a debug build sets it up (MainActivity.onCreate when AppConfig's debug flag
 * is on): it opens, its endpoint switch loads the chosen URL, its viewers show what is stored.
 */
@RunWith(AppTestRunner::class)
class DebugPanelTest {

    private val activity: MainActivity by lazy { startApp() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theDrawerSwitchesTheEndpointAndShowsCookiesStorageAndGlobalData() {
        activity.debugPanelHandler.buildDebugPanel()
        activity.debugPanelHandler.setupEndpointSpinner()
        activity.webViewClient.pageListener = activity.debugPanelHandler

        val drawer = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as DrawerLayout
        drawer.openDrawer(GravityCompat.START)
        idle()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))

        val endpoint = "https://sports.staging.irl.aws.acmebetdev.de.example/"
        activity.findViewById<EditText>(R.id.endpoint_override).setText(endpoint)
        activity.findViewById<View>(R.id.endpoint_go).performClick()
        idle()
        assertEquals(endpoint, shadowOf(activity.webView).lastLoadedUrl)

        android.webkit.CookieManager.getInstance().setCookie(endpoint, "JSESSIONID=abc123")
        activity.webViewClient.onPageFinished(activity.webView, endpoint)
        val cookies = activity.findViewById<PairedTextLayout>(R.id.cookies_textView)
        assertTrue(texts(cookies).toString(), texts(cookies).containsAll(listOf("JSESSIONID", "abc123")))

        // the page logs its local storage to the console; lines with a session in them fill the storage viewer
        activity.webChromeClient.onConsoleMessage(ConsoleMessage("{\"session\":\"s-1\"}", "", 1, ConsoleMessage.MessageLevel.LOG))
        val storage = activity.findViewById<PairedTextLayout>(R.id.storage_textView)
        assertTrue(texts(storage).toString(), texts(storage).containsAll(listOf("session", "\"s-1\"")))

        val bridge = shadowOf(activity.webView).getJavascriptInterface(MainActivity.JS_INTERFACE_NAME) as JavaScriptInterface
        bridge.showAppGlobalData("{\"brand\":\"games\"}")
        idle()
        assertTrue(texts(activity.findViewById(R.id.global_data_textView)).contains("brand: games\n"))

        // the page's logged-in user: its customer id fills the user-id viewer
        bridge.setCurrentUser("{\"customerId\":42}")
        idle()
        assertTrue(texts(activity.findViewById(R.id.user_id_textView)).contains("42"))
    }
}
