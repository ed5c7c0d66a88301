/*
 * Starts MainActivity, sends it to the background and back, and reads the WebView's last evaluated
 * script to see whether the page was told.
 */
package ellevex.android.app

import android.os.Looper
import ellevex.android.AppTestRunner
import ellevex.android.activities.MainActivity
import java.time.Duration
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class AppLifecycleTest {
    /** Back from the background (not at launch), the page hears it through the process-lifecycle
     * observer and the activity, its listener. */
    @Test
    fun returningFromTheBackgroundIsReportedToThePage() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val webView = shadowOf(controller.get().webView)
        shadowOf(Looper.getMainLooper()).idle()
        // The != true check also passes when no script has run at all and the value is null.
        assertTrue(webView.lastEvaluatedJavascript?.contains("onAppInForeground") != true)

        controller.pause().stop()
        // Idles a second of main-looper time between stop and start, so delayed work posted on the
        // way to the background runs before the return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        controller.start().resume()
        shadowOf(Looper.getMainLooper()).idle()

        val scripts = webView.lastEvaluatedJavascript.orEmpty()
        assertTrue(scripts, scripts.contains("onAppInForeground"))
    }
}
