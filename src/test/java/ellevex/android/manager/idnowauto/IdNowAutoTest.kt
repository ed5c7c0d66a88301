package ellevex.android.manager.idnowauto

import android.os.Looper
import ellevex.android.activities.MainActivity
import ellevex.android.utils.JavaScriptInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import ellevex.android.AppTestRunner
import ellevex.android.startApp
import org.robolectric.Shadows.shadowOf

/**
 * The auto ident as the page starts it in the started app. The app offers it only on devices whose
 * architecture is neither "i*" nor x86_64; there the ident's result (here: the start failure, since
 * the ident screens are not in the build) goes back to the page.
 */
@RunWith(AppTestRunner::class)
class IdNowAutoTest {

    @Test
    fun thePageLearnsTheSupportAndGetsTheIdentResult() {
        val activity = startApp()
        val page = shadowOf(activity.webView).getJavascriptInterface(MainActivity.JS_INTERFACE_NAME) as JavaScriptInterface
        val arch = System.getProperty("os.arch")!!
        val supported = !(arch.startsWith("i") || arch.contains("x86_64"))

        page.setLoaded()
        shadowOf(Looper.getMainLooper()).idle()
        val supportScript = shadowOf(activity.webView).lastEvaluatedJavascript
        assertTrue(supportScript, supportScript.endsWith("putIsIdNowAutoIdentSdkSupported($supported)"))

        page.triggerIdNowAutoIdentProcess("{\"identId\":\"TST-ABCDE\"}")
        shadowOf(Looper.getMainLooper()).idle()
        val expected = if (supported) {
            "nativeBridge.android.idNow.idNowAutoIdentAuthorization.error && nativeBridge.android.idNow.idNowAutoIdentAuthorization.error(\"Ident start failure\")"
        } else {
            supportScript
        }
        assertEquals(expected, shadowOf(activity.webView).lastEvaluatedJavascript)
    }
}
