package ellevex.android.activities

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.hardware.biometrics.BiometricManager
import androidx.fragment.app.DialogFragment
import de.tipico.games.R
import de.valvidex.ai.websocket.SessionState
import de.valvidex.backend.FinishCheck
import de.valvidex.backend.IdentBackendStandIn
import de.valvidex.core.IDnowOrchestrator
import de.valvidex.core.ui.IDnowActivity
import de.valvidex.render.ResourceIds
import ellevex.android.AppTestRunner
import ellevex.android.manager.biometric.Credentials
import ellevex.android.startApp
import ellevex.android.waitFor
import ellevex.android.utils.JavaScriptInterface
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The screens a user reaches by touch from the start, on a phone of 360 x 740 dp with real drawing: each control the
 * walk meets shows with a size, lies on the screen, and a touch at its middle reaches it; the walk goes on by such
 * touches (the page's own touches come in through its bridge).
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
class ScreenWalkTest {

    private val backend = IdentBackendStandIn()
    private val ident = backend.addIdent("TST-WALK", "acme", " ")

    @Before
    fun startBackend() {
        backend.start()
        FinishCheck.register(backend)
    }

    @After
    fun stopBackend() {
        ellevex.android.endIdentSession()
        backend.shutdown()
    }

    private fun touch(root: View, view: View, action: Int) {
        val place = IntArray(2).also { view.getLocationInWindow(it) }
        val now = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
            place[0] + view.width / 2f, place[1] + view.height / 2f, 0))
    }

    /** Fails unless each view shows with a size and lies on its window. */
    private fun assertShown(root: View, vararg ids: Int) = ids.map { root.findViewById<View>(it) }.forEach { view ->
        val name = view.resources.getResourceEntryName(view.id)
        val place = IntArray(2).also { view.getLocationInWindow(it) }
        assertTrue("$name shows with a size", view.isShown && view.width > 0 && view.height > 0)
        assertTrue("$name lies on the screen at ${place.toList()} ${view.width}x${view.height}", place[0] >= 0 &&
            place[1] >= 0 && place[0] + view.width <= root.width && place[1] + view.height <= root.height)
    }

    /** Fails unless the view shows on its window and a touch at its middle presses it. */
    private fun assertUsable(root: View, view: View) {
        assertShown(root, view.id)
        val name = view.resources.getResourceEntryName(view.id)
        touch(root, view, MotionEvent.ACTION_DOWN)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val reached = view.isPressed
        touch(root, view, MotionEvent.ACTION_CANCEL)
        assertTrue("a touch reaches $name", reached)
    }

    /** Checks each control, then taps the last one. */
    private fun use(root: View, vararg ids: Int) {
        val views = ids.map { root.findViewById<View>(it) }
        views.forEach { assertUsable(root, it) }
        touch(root, views.last(), MotionEvent.ACTION_DOWN)
        touch(root, views.last(), MotionEvent.ACTION_UP)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun eachScreenWithinThreeTouchesOfTheStartCanBeUsed() {
        Shadow.extract<ShadowBiometricManager>(RuntimeEnvironment.getApplication()
            .getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        val app = startApp()
        shadowOf(app.application).grantPermissions(Manifest.permission.CAMERA)
        IDnowOrchestrator.config.customEnvironments.add(backend.environment())
        val page = shadowOf(app.webView).getJavascriptInterface(MainActivity.JS_INTERFACE_NAME) as JavaScriptInterface
        page.setLoaded()

        // the page's customer card: its add button opens the scanner
        page.showCustomerCards()
        shadowOf(Looper.getMainLooper()).idle()
        val card = ShadowDialog.getLatestDialog()
        use(card.window!!.decorView, R.id.add_card_button)
        assertTrue(shadowOf(app).nextStartedActivityForResult != null)
        card.dismiss()

        // the fingerprint sheet of a logged-in user with stored credentials: not now closes it
        app.appSettings.setUserLoggedIn(true)
        page.setBiometricUsername("{\"username\":\"anna@example.org\"}")
        page.setBiometricPassword("{\"password\":\"s3cret\"}")
        var stored: Credentials? = null
        waitFor("the stored credentials") {
            app.accountManager.requestCredentials({ stored = it }, null); stored == Credentials("anna@example.org", "s3cret") }
        page.biometricLoginEnable()
        var sheet: DialogFragment? = null
        waitFor("the fingerprint sheet") {
            sheet = app.supportFragmentManager.findFragmentByTag("tag-fingerprint-enable-fragment") as DialogFragment?
            sheet?.view != null }
        use(sheet!!.dialog!!.window!!.decorView, R.id.btn_enable_fingerprint, R.id.secondary_button)
        waitFor("the sheet to close") { app.supportFragmentManager.findFragmentByTag("tag-fingerprint-enable-fragment") == null }

        // the auto ident from the page: its intro's close button opens the abort dialog, whose no goes back
        ident.flow = mutableListOf(SessionState.PROCESSING_DATA)
        page.triggerIdNowAutoIdentProcess("{\"identId\":\"TST-WALK\"}")
        var started: Intent? = null
        waitFor("the ident screen") {
            started = shadowOf(app).nextStartedActivity; started?.component?.className == IDnowActivity::class.java.name }
        val screen = Robolectric.buildActivity(IDnowActivity::class.java, started).setup().get()
        val root = screen.window.decorView
        shadowOf(Looper.getMainLooper()).idle()
        assertShown(root, ResourceIds.title)
        use(root, ResourceIds.closeButton, ResourceIds.readyButton, ResourceIds.close_button)
        waitFor("the abort dialog") { root.findViewById<View>(ResourceIds.abortNoButton)?.isShown == true }
        assertShown(root, ResourceIds.abortDialogTitle, ResourceIds.abortDialogMessage)
        use(root, ResourceIds.abortYesButton, ResourceIds.abortNoButton)
        waitFor("the intro again") { root.findViewById<View>(ResourceIds.abortNoButton) == null }

        // I'm ready starts the session; the server wants the person's full name, so its feedback shows
        use(root, ResourceIds.readyButton)
        waitFor("the feedback screen") { root.findViewById<View>(ResourceIds.retryButton)?.isShown == true }
        assertShown(root, ResourceIds.feedbackTitle, ResourceIds.feedbackMessage)
        use(root, ResourceIds.retryButton, ResourceIds.cancelIdentificationButton)
        waitFor("the abort dialog") { root.findViewById<View>(ResourceIds.abortYesButton)?.isShown == true }
        use(root, ResourceIds.abortYesButton)
        waitFor("the page's cancel script") {
            shadowOf(app.webView).lastEvaluatedJavascript.contains("idNowAutoIdentAuthorization.cancelledByUser") }
    }
}
