package ellevex.android.manager.idnowvideo

import android.content.Intent
import android.os.Looper
import ellevex.android.AppTestRunner
import ellevex.android.activities.MainActivity
import ellevex.android.startApp
import ellevex.android.utils.JavaScriptInterface
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * The video ident as the page starts it in the started app, and its outcome as the SDK hands it back
 * to the activity (request 2, result 1 error / 2 success / 3 cancelled).
 */
@RunWith(AppTestRunner::class)
class IdNowVideoTest {

    @Test
    fun theIdentOutcomeGoesToThePage() {
        val activity = startApp()
        val page = shadowOf(activity.webView).getJavascriptInterface(MainActivity.JS_INTERFACE_NAME) as JavaScriptInterface
        page.triggerIdNowProcess("{\"identId\":\"TST-VIDEO\"}")

        shadowOf(activity).callOnActivityResult(2, 2, Intent().putExtra("resultDataTransactionToken", "TST-VIDEO"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(
            "nativeBridge.android.idNow.idNowAuthorization.success && nativeBridge.android.idNow.idNowAuthorization.success()",
            shadowOf(activity.webView).lastEvaluatedJavascript
        )

        shadowOf(activity).callOnActivityResult(2, 1, Intent().putExtra("resultDataError", "agent \"offline\""))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(
            "nativeBridge.android.idNow.idNowAuthorization.error && nativeBridge.android.idNow.idNowAuthorization.error(\"agent \\\"offline\\\"\")",
            shadowOf(activity.webView).lastEvaluatedJavascript
        )
    }
}
