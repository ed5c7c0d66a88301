/*
 * Drives the started app's event handler directly with an event name and a JSON payload holding
 * url. It then compares both the handler's deepLinkUrl value and the web view's last loaded URL
 * against that url.
 */
package ellevex.android.manager.emarsys

import android.os.Looper
import ellevex.android.AppTestRunner
import ellevex.android.startApp
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class CrmDeepLinkTest {
    /** A CRM "DeepLink" event reaches the handler's LiveData, and the started app loads its URL. */
    @Test
    fun aDeepLinkEventReachesTheLiveDataAndTheWebView() {
        val activity = startApp()
        val url = "https://games.acmebet.de.example/promo"
        activity.emarsysManager.emarsysEventHandler.handleEvent(activity, "DeepLink", JSONObject().put("url", url))
        // Runs the work queued on the main looper, so anything the event posted there takes effect
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(url, activity.emarsysManager.emarsysEventHandler.deepLinkUrl.value)
        assertEquals(url, shadowOf(activity.webView).lastLoadedUrl)
    }
}
