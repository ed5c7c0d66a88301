package ellevex.android.manager.idnowauto

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import de.valvidex.backend.IdentBackendStandIn
import de.valvidex.core.DocumentUploadCallback
import de.valvidex.core.IDnowOrchestrator
import de.valvidex.core.store.FontStore
import ellevex.android.AppTestRunner
import ellevex.android.activities.MainActivity
import ellevex.android.startApp
import ellevex.android.waitFor
import ellevex.android.utils.JavaScriptInterface
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The auto ident as the page starts it in the started app, against the stand-in ident backend
 * (the SDK finds it through its custom environments): the page learns that the SDK is supported,
 * an ident id starts the REST start-up chain, the ident screen runs the WebSocket session to its
 * end, and the result goes back to the page as a script.
 */
@RunWith(AppTestRunner::class)
class IdNowAutoTest {

    /**
     * JUnit makes a new instance for each test, so idents added in one test are not seen by
     * another.
     */
    private val backend = IdentBackendStandIn()
    private lateinit var app: MainActivity
    private lateinit var page: JavaScriptInterface

    @Before
    fun startAppAndBackend() {
        backend.start()
        backend.addIdent("TST-ABCDE", "acme", "Erika Mustermann")
        app = startApp()
        shadowOf(app.application).grantPermissions(Manifest.permission.CAMERA)
        page = shadowOf(app.webView).getJavascriptInterface(MainActivity.JS_INTERFACE_NAME) as JavaScriptInterface
        // After the page is marked loaded and the looper idled, the last script is expected to end
        // with the supported flag that the first test checks.
        page.setLoaded()
        shadowOf(Looper.getMainLooper()).idle()
        IDnowOrchestrator.config.customEnvironments.add(backend.environment())
    }

    @After
    fun stopBackend() {
        ellevex.android.endIdentSession()
        backend.shutdown()
    }

    private fun lastScript() = shadowOf(app.webView).lastEvaluatedJavascript

    @Test
    fun anIdentFromThePageRunsToItsEndAndThePageGetsSuccess() {
        assertTrue(lastScript().endsWith("putIsIdNowAutoIdentSdkSupported(true)"))
        page.triggerIdNowAutoIdentProcess("{\"identId\":\"TST-ABCDE\"}")

        var started: Intent? = null
        // nextStartedActivity hands back the next recorded intent, so the loop keeps polling until
        // the bridge call has launched the ident screen.
        waitFor("the ident screen") { started = shadowOf(app).nextStartedActivity; started != null }
        // Robolectric only records the intent, so the ident activity is built and set up from it
        // by hand.
        val ident = Robolectric.buildActivity(
            Class.forName(started!!.component!!.className) as Class<Activity>, started).setup().get()
        // the intro of the stand-in's resources shows; its button starts the session
        println("Screen: ${ident.javaClass.simpleName} showing ${(ident as androidx.fragment.app.FragmentActivity)
            .supportFragmentManager.fragments.map { it.javaClass.simpleName }}")
        val ready = ident.findViewById<android.view.View>(de.valvidex.render.ResourceIds.readyButton)
        ready.performClick()

        // The wait ends once the script carries the success callback; the finished state is then
        // checked on the backend side.
        waitFor("the result on the page") { lastScript().contains("idNowAutoIdentAuthorization.success") }
        println("Session states: ${backend.idents["TST-ABCDE"]!!.requests.map { it.state }} -> FINISHED")
        println("Script to the page: ${lastScript()}")
        assertEquals(de.valvidex.ai.websocket.SessionState.FINISHED, backend.idents["TST-ABCDE"]!!.state)
    }

    @Test
    fun anUnknownIdentIdEndsInAnErrorOnThePage() {
        page.triggerIdNowAutoIdentProcess("{\"identId\":\"TST-NOONE\"}")
        waitFor("the error on the page") { lastScript().contains("idNowAutoIdentAuthorization.error") }
        // The expected text is read from the app's resources, so the check follows the SDK's
        // wording of the ident-start error.
        assertTrue(lastScript(), lastScript().contains(app.getString(de.valvidex.render.StringRes.error_ident_start)))
    }

    @Test
    fun anIdentThisSdkMayNotRunEndsWithTheServersMessage() {
        // This ident is registered with autoIdent off, and the page's error script is expected to
        // carry the server's own message.
        backend.addIdent("TST-VIDEO", "acme", "Erika Mustermann").autoIdent = false
        page.triggerIdNowAutoIdentProcess("{\"identId\":\"TST-VIDEO\"}")
        waitFor("the error on the page") { lastScript().contains("idNowAutoIdentAuthorization.error") }
        assertTrue(lastScript(), lastScript().contains("identity SDK version is no longer supported"))
    }

    @Test
    fun aFontThatArrivesBeforeAnEarlierOneIsStoredUnderItsOwnType() {
        // Sets up the orchestrator with fonts in the order regular, bold and no files counted yet.
        // A response for bold that arrives first must be written to the bold file and must leave
        // no regular file.
        IDnowOrchestrator.context = app
        val orchestrator = IDnowOrchestrator.getInstance()
        orchestrator.fonts = mutableListOf("regular", "bold")
        orchestrator.uploadedFileCount = 0
        DocumentUploadCallback(orchestrator, "bold", orchestrator.fonts).onSuccess(okhttp3.ResponseBody.create(null, "bold"))
        assertEquals("bold", FontStore.fontFile(app, "bold").readText())
        assertFalse(FontStore.fontFile(app, "regular").exists())
    }
}
