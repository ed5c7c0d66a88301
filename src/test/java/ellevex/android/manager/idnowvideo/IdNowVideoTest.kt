/*
 * Starts the app, triggers the video ident through the page bridge, and builds the SDK's screen
 * from the intent the app started for a result. It then drives that screen, either choosing a
 * country and document or leaving it. handBack feeds the screen's result code and intent back to
 * the app's activity and returns the script the app then ran in the page. openScreen must come
 * first, because chooseDocument and handBack work on the screen and intent it returns.
 */
package ellevex.android.manager.idnowvideo

import android.content.Intent
import android.hardware.Camera
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import de.valvidex.sdk.Activities.Activities_VideoLiveStreamActivity_Super
import de.valvidex.sdk.R
import de.valvidex.sdk.stubs.IdentAgentStandIn
import ellevex.android.AppTestRunner
import ellevex.android.activities.MainActivity
import ellevex.android.startApp
import ellevex.android.utils.JavaScriptInterface
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The video ident as the page starts it in the started app: the SDK's screen on request 2, and its
 * outcome as the host hands it to the page (result 1 error / 2 success / 3 cancelled).
 */
@RunWith(AppTestRunner::class)
class IdNowVideoTest {
    /**
     * A getter, so every use reads the main looper's shadow afresh.
     */
    private val mainLooper get() = shadowOf(Looper.getMainLooper())

    private fun openScreen(activity: MainActivity): Pair<Intent, Activities_VideoLiveStreamActivity_Super> {
        val page = shadowOf(activity.webView).getJavascriptInterface(MainActivity.JS_INTERFACE_NAME) as JavaScriptInterface
        page.triggerIdNowProcess("{\"identId\":\"TST-VIDEO\"}")
        // Taken from the intents the activity started for a result, so the request code can be
        // checked.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(2, started.requestCode)
        // Built with the started intent itself, so the screen sees the extras the app put in it.
        val screen = Robolectric.buildActivity(Activities_VideoLiveStreamActivity_Super::class.java, started.intent).setup().get()
        return Pair(started.intent, screen)
    }

    private fun chooseDocument(screen: Activities_VideoLiveStreamActivity_Super) {
        screen.searchCountryEdt.setText("ger")
        // Filtering may need several looper turns, so the loop idles for at most 5000 ms of wall
        // time until exactly one country remains. After a timeout, the assert reports the actual
        // count.
        val deadline = System.currentTimeMillis() + 5000
        while (screen.list_country.adapter!!.itemCount != 1 && System.currentTimeMillis() < deadline) {
            mainLooper.idle()
        }
        assertEquals(1, screen.list_country.adapter!!.itemCount)
        mainLooper.idle()
        // Clicking the only row picks that country and writes its name into the search field.
        screen.list_country.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        mainLooper.idle()
        assertEquals("Germany", screen.searchCountryEdt.text.toString())

        val documents = screen.findViewById<ListView>(R.id.list_documents)
        assertEquals(View.VISIBLE, screen.listFragment.visibility)
        // Picks the document at position 1 of the list shown after the country.
        shadowOf(documents).performItemClick(1)
        mainLooper.idle()
    }

    private fun handBack(activity: MainActivity, intent: Intent, screen: Activities_VideoLiveStreamActivity_Super): String {
        // Only a finishing screen has a final result to hand back; idling afterwards lets the
        // activity run its result code in the WebView.
        assertTrue(screen.isFinishing)
        shadowOf(activity).receiveResult(intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        mainLooper.idle()
        return shadowOf(activity.webView).lastEvaluatedJavascript
    }

    @Test
    fun theVideoIdentFromThePageRunsThroughItsScreenToSuccess() {
        val activity = startApp()
        val (intent, screen) = openScreen(activity)

        chooseDocument(screen)

        val waitScreens = screen.findViewById<ViewPager>(R.id.waitScreenPager)
        assertEquals(View.VISIBLE, waitScreens.visibility)
        // The wait pager has three pages.
        assertEquals(3, waitScreens.adapter!!.count)
        assertEquals("Have your document ready", screen.findViewById<TextView>(R.id.wait_screen_title).text.toString())

        // The call's local media runs: the camera gives preview frames the whole call, as the device
        // does; the last one is the snapshot that the agent takes when its wait ends.
        val media = screen.localMedia!!
        // Reads the private camera field of the first source on the local video track, so preview
        // frames can be pushed through the camera's shadow.
        val camera = fm.icelink.android.CameraSource::class.java.getDeclaredField("camera")
            .apply { isAccessible = true }.get(media.videoTrack.sources[0]) as Camera
        // One 640×480 NV21 frame: 307200 luma bytes plus half as many chroma bytes, 460800 in all.
        val nv21 = ByteArray(640 * 480 * 3 / 2) { (it % 251).toByte() }
        var waited = 0L
        // Pushes one frame per 100 ms of looper time until the screen finishes or the agent's wait
        // time has passed. Each frame must reach the media's last frame unchanged.
        while (!screen.isFinishing && waited <= IdentAgentStandIn.AGENT_WAIT_MILLIS) {
            shadowOf(camera).invokePreviewCallback(nv21)
            assertArrayEquals(nv21, media.lastVideoFrame.firstBuffer.toArray())
            mainLooper.idleFor(Duration.ofMillis(100))
            waited += 100
        }
        assertEquals(2, shadowOf(screen).resultCode)
        // The screen returns the ident id as the transaction token in the result intent.
        assertEquals("TST-VIDEO", shadowOf(screen).resultIntent.getStringExtra("resultDataTransactionToken"))
        assertEquals(
            "nativeBridge.android.idNow.idNowAuthorization.success && nativeBridge.android.idNow.idNowAuthorization.success()",
            handBack(activity, intent, screen)
        )
    }

    @Test
    fun leavingTheScreenCancelsTheIdent() {
        val activity = startApp()
        val (intent, screen) = openScreen(activity)
        // Going back finishes the screen with the cancel result.
        screen.onBackPressed()
        assertEquals(3, shadowOf(screen).resultCode)
        assertEquals(
            "nativeBridge.android.idNow.idNowAuthorization.cancelledByUser && nativeBridge.android.idNow.idNowAuthorization.cancelledByUser()",
            handBack(activity, intent, screen)
        )
    }

    @Test
    fun aCallWhoseCameraGivesNoFrameFailsWithTheAgentsReason() {
        val activity = startApp()
        val (intent, screen) = openScreen(activity)
        chooseDocument(screen)
        // No frames are pushed; idling through the agent's wait makes the screen finish with the
        // error result and the agent's reason.
        mainLooper.idleFor(Duration.ofMillis(IdentAgentStandIn.AGENT_WAIT_MILLIS))
        assertEquals(1, shadowOf(screen).resultCode)
        assertEquals(
            "nativeBridge.android.idNow.idNowAuthorization.error && nativeBridge.android.idNow.idNowAuthorization.error(\"no picture came from the camera\")",
            handBack(activity, intent, screen)
        )
    }
}
