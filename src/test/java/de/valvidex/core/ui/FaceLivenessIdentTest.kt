package de.valvidex.core.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import de.valvidex.ai.websocket.SessionState
import de.valvidex.backend.FaceLivenessSteps
import de.valvidex.backend.IdentBackendStandIn
import de.valvidex.core.IDnowOrchestrator
import de.valvidex.core.data.FrameData
import de.valvidex.core.util.LocalizedStrings
import de.valvidex.core.ui.main.JalvoLiaFragment
import de.valvidex.core.ui.main.LivenessFragment
import de.valvidex.core.ui.main.StatusFragment
import de.valvidex.render.ResourceIds
import ellevex.android.AppTestRunner
import ellevex.android.activities.MainActivity
import ellevex.android.startApp
import ellevex.android.utils.JavaScriptInterface
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The face steps of an ident started from the page, against the stand-in backend with its face
 * steps: the liveness sends the camera's pictures and goes on with the server's answers; the 3D
 * liveness meets a face SDK that refuses to initialize.
 */
@RunWith(AppTestRunner::class)
class FaceLivenessIdentTest {

    private val backend = IdentBackendStandIn()
    private lateinit var ident: IdentBackendStandIn.Ident
    private lateinit var page: JavaScriptInterface
    private lateinit var app: MainActivity

    @Before
    fun startAppAndBackend() {
        backend.start()
        FaceLivenessSteps.register(backend)
        ident = backend.addIdent("TST-FACES", "acme", "Erika Mustermann")
        app = startApp()
        shadowOf(app.application).grantPermissions(Manifest.permission.CAMERA)
        page = shadowOf(app.webView).getJavascriptInterface(MainActivity.JS_INTERFACE_NAME) as JavaScriptInterface
        page.setLoaded()
        IDnowOrchestrator.config.customEnvironments.add(backend.environment())
    }

    @After
    fun stopBackend() {
        ellevex.android.endIdentSession()
        backend.shutdown()
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    /** Starts the ident from the page and clicks the intro's button, which opens the session. */
    private fun startIdent(vararg flow: SessionState): IDnowActivity {
        ident.flow = mutableListOf(*flow, SessionState.PROCESSING_DATA, SessionState.FINISHED)
        page.triggerIdNowAutoIdentProcess("{\"identId\":\"TST-FACES\"}")
        var started: Intent? = null
        waitFor("the ident screen") { started = shadowOf(app).nextStartedActivity; started != null }
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(started!!.component!!.className) as Class<Activity>, started)
            .setup().get() as IDnowActivity
        screen.findViewById<View>(ResourceIds.readyButton).performClick()
        return screen
    }

    /** A front camera frame (NV21) of one grey level, of a size of its own. */
    private fun frame(level: Int) = (level / 2 * 2).let { w ->
        FrameData(ByteArray(w * w * 3 / 2) { level.toByte() }, w, w, FrameData.ImageFormat.NV21, 0)
    }

    @Test
    fun theLivenessSendsThePicturesAndGoesOnWithTheServersAnswers() {
        val screen = startIdent(SessionState.SHOW_FACE_INSTRUCTION, SessionState.FACE_FRONTAL_IMAGE_VERIFICATION,
            SessionState.FACE_COMPARISON, SessionState.FACE_LOOKLEFT_IMAGE_VERIFICATION,
            SessionState.FACE_LOOKRIGHT_IMAGE_VERIFICATION, SessionState.FACE_LIVENESS)
        waitFor("the face instruction") { StatusFragment.find(screen.supportFragmentManager)?.view != null }
        frame(90).let { screen.cameraController.submitFrames(it, it) }
        screen.findViewById<View>(ResourceIds.statusActionButton).performClick()

        waitFor("the liveness screen") { LivenessFragment.findFragment(screen)?.view != null }
        val compared = LocalizedStrings.get("idnow.platform.facecomparison.v2.finished")
        waitFor("the comparison's answer") { LivenessFragment.findFragment(screen)?.messageText?.text == compared }
        waitFor("the frontal picture") { ident.state == SessionState.FACE_LOOKLEFT_IMAGE_VERIFICATION }
        // the head turned left: another picture; the look-left screen prompts until it is sent
        frame(120).let { screen.cameraController.submitFrames(it, it) }
        waitFor("the look-left picture") { ident.state == SessionState.FACE_LOOKRIGHT_IMAGE_VERIFICATION }
        // the server's answer shows before the look-right prompt
        val taken = LocalizedStrings.get("idnow.platform.liveness.v2.picture.taken")
        waitFor("the look-left answer") { screen.findViewById<TextView>(ResourceIds.statusText).text == taken }
        frame(150).let { screen.cameraController.submitFrames(it, it) }
        waitFor("the end of the ident") { ident.state == SessionState.FINISHED }

        val pictures = ident.requests.filter { FaceLivenessSteps.image(it) != null }.map { it.state }
        println("Face requests: ${ident.requests.map { it.state }}")
        assertEquals(listOf(SessionState.FACE_FRONTAL_IMAGE_VERIFICATION, SessionState.FACE_LOOKLEFT_IMAGE_VERIFICATION,
            SessionState.FACE_LOOKRIGHT_IMAGE_VERIFICATION), pictures.distinct())
        assertTrue(ident.requests.any { it.state == SessionState.FACE_LIVENESS })
    }

    @Test
    fun aLookLeftPictureLikeTheFrontalOneIsRefusedAndSentAgainUntilTheHeadTurned() {
        val screen = startIdent(SessionState.SHOW_FACE_INSTRUCTION, SessionState.FACE_FRONTAL_IMAGE_VERIFICATION,
            SessionState.FACE_COMPARISON, SessionState.FACE_LOOKLEFT_IMAGE_VERIFICATION)
        waitFor("the face instruction") { StatusFragment.find(screen.supportFragmentManager)?.view != null }
        frame(90).let { screen.cameraController.submitFrames(it, it) }
        screen.findViewById<View>(ResourceIds.statusActionButton).performClick()
        val lookLeft = { ident.requests.count { it.state == SessionState.FACE_LOOKLEFT_IMAGE_VERIFICATION } }
        waitFor("a refused look-left picture sent again") { lookLeft() >= 2 }
        assertEquals(SessionState.FACE_LOOKLEFT_IMAGE_VERIFICATION, ident.state)
        frame(120).let { screen.cameraController.submitFrames(it, it) }
        waitFor("the end of the ident") { ident.state == SessionState.FINISHED }
    }

    @Test
    fun theFaceSdkRefusesAndTheIdentStaysAtThe3dStepUntilTheUserAbortsIt() {
        val screen = startIdent(SessionState.SHOW_JALVOLIA_INSTRUCTION, SessionState.JALVOLIA_LIVENESS)
        waitFor("the 3D step's screen") { JalvoLiaFragment.find(screen)?.view != null }
        val start = { (JalvoLiaFragment.find(screen) as JalvoLiaFragment).startButton.performClick() }
        start()
        var forResult: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        waitFor("the face SDK's session") { forResult = shadowOf(screen).nextStartedActivityForResult; forResult != null }
        val launched = forResult!!
        val session = Robolectric.buildActivity(launched.intent.component!!.className.let { Class.forName(it) as Class<Activity> },
            launched.intent).create().get()
        shadowOf(screen).receiveResult(launched.intent, shadowOf(session).resultCode, shadowOf(session).resultIntent)
        waitFor("the 3D step's screen again") { JalvoLiaFragment.find(screen)?.view != null }
        val fragment = JalvoLiaFragment.find(screen) as JalvoLiaFragment
        assertEquals(false, fragment.sdkInitialized)
        assertEquals(View.VISIBLE, fragment.statusView.visibility)
        waitFor("the 3D liveness state") { ident.state == SessionState.JALVOLIA_LIVENESS }
        assertTrue(ident.requests.none { it.state == SessionState.JALVOLIA_LIVENESS })

        // the user's way out: the screen's close and the abort dialog's yes end the session
        fragment.requireView().findViewById<View>(de.valvidex.render.R.id.jalvoliaClose).performClick()
        waitFor("the abort dialog") { screen.findViewById<View?>(ResourceIds.abortYesButton) != null }
        screen.findViewById<View>(ResourceIds.abortYesButton).performClick()
        waitFor("the aborted session") { ident.state == SessionState.ABORTED }
    }
}
