/*
 * Checks that a user set through the page's JavaScript bridge becomes the crash reporter's user
 * id. The bridge is taken from the web view's shadow under the activity's interface name. It is
 * called with JSON holding customerUuid, and the id is then read back out of the Crashlytics
 * instance by reflection.
 */
package ellevex.android.manager.crashlytics

import com.google.firebase.crashlytics.FirebaseCrashlytics
import ellevex.android.AppTestRunner
import ellevex.android.activities.MainActivity
import ellevex.android.startApp
import ellevex.android.utils.JavaScriptInterface
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class CrashReportingTest {
    @Test
    fun theLoggedInUserBecomesTheCrashReportUserId() {
        val activity = startApp()
        val bridge = shadowOf(activity.webView).getJavascriptInterface(MainActivity.JS_INTERFACE_NAME) as JavaScriptInterface
        bridge.setCurrentUser("""{"customerUuid":"uuid-42"}""")

        assertEquals("uuid-42", crashlyticsUserId())
    }

    private fun crashlyticsUserId(): String? {
        // Walks private members by reflection: core, then controller, then getUserMetadata and
        // getUserId. If the library renames any of them, this throws before the assert runs.
        val core = FirebaseCrashlytics::class.java.getDeclaredField("core").apply { isAccessible = true }.get(FirebaseCrashlytics.getInstance())
        val controller = core.javaClass.getDeclaredField("controller").apply { isAccessible = true }.get(core)
        val metadata = controller.javaClass.getDeclaredMethod("getUserMetadata").apply { isAccessible = true }.invoke(controller)
        return metadata.javaClass.getDeclaredMethod("getUserId").invoke(metadata) as String?
    }
}
