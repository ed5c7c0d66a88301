package de.valvidex.core.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Build
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.jalvolia.zoom.sdk.ZoomSessionActivity
import de.valvidex.ai.websocket.SessionState
import de.valvidex.backend.FaceLivenessSteps
import de.valvidex.backend.IdentBackendStandIn
import de.valvidex.core.IDnowOrchestrator
import de.valvidex.core.capture.Camera1Capture
import de.valvidex.core.capture.CameraCapture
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
import org.robolectric.shadows.ShadowCamera
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/**
 * The face steps of an ident started from the page, against the stand-in backend with its face
 * steps: the liveness sends the camera's pictures and goes on with the server's answers; the 3D
 * liveness meets a face SDK that refuses to initialize. As in DocumentStepsTest, the device runs as
 * one before API 23 once the ident screen is up, and Robolectric's camera shadow gives a frame of
 * the scene in front of it each time the test waits.
 */
@RunWith(AppTestRunner::class)
class FaceLivenessIdentTest {

    private val backend = IdentBackendStandIn()
    private lateinit var ident: IdentBackendStandIn.Ident
    private lateinit var page: JavaScriptInterface
    private lateinit var app: MainActivity
    private val sdk = Build.VERSION.SDK_INT
    private var identScreen: IDnowActivity? = null
    /** The grey level of what the camera sees. */
    private var scene = 90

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
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT; orientation = 270 })
    }

    @After
    fun stopBackend() {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        ellevex.android.endIdentSession()
        backend.shutdown()
        ShadowCamera.clearCameraInfo()
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            frame()
            Thread.sleep(10)
        }
    }

    /** One preview frame (YV12) of the scene, if the ident screen's camera is previewing. */
    private fun frame() {
        val ident = identScreen ?: return
        val capture = ident.cameraController.capture as? Camera1Capture ?: return
        val settings = ident.cameraController.state
        if (capture.previewing) {
            shadowOf(capture.camera).invokePreviewCallback(ByteArray(settings.previewWidth * settings.previewHeight * 3 / 2) { scene.toByte() })
        }
    }

    /** Starts the ident from the page and clicks the intro's button, which opens the session. */
    private fun startIdent(vararg flow: SessionState): IDnowActivity {
        ident.flow = mutableListOf(*flow, SessionState.PROCESSING_DATA, SessionState.FINISHED)
        page.triggerIdNowAutoIdentProcess("{\"identId\":\"TST-FACES\"}")
        var started: Intent? = null
        waitFor("the ident screen") { started = shadowOf(app).nextStartedActivity; started != null }
        @Suppress("UNCHECKED_CAST")
        val ident = Robolectric.buildActivity(Class.forName(started!!.component!!.className) as Class<Activity>, started)
            .setup().get() as IDnowActivity
        identScreen = ident
        // the device before API 23, whose preview surface is there
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 22)
        ReflectionHelpers.setField(ident.cameraController.renderer, "mSurface", SurfaceTexture(false))
        with(ident.cameraController) {
            capture = CameraCapture.create()
            capture.setListener(this)
        }
        ident.findViewById<View>(ResourceIds.readyButton).performClick()
        return ident
    }

    @Test
    fun theLivenessSendsThePicturesAndGoesOnWithTheServersAnswers() {
        val screen = startIdent(SessionState.SHOW_FACE_INSTRUCTION, SessionState.FACE_FRONTAL_IMAGE_VERIFICATION,
            SessionState.FACE_COMPARISON, SessionState.FACE_LOOKLEFT_IMAGE_VERIFICATION,
            SessionState.FACE_LOOKRIGHT_IMAGE_VERIFICATION, SessionState.FACE_LIVENESS)
        waitFor("the face instruction") { StatusFragment.find(screen.supportFragmentManager)?.view != null }
        screen.findViewById<View>(ResourceIds.statusActionButton).performClick()

        waitFor("the liveness screen") { LivenessFragment.findFragment(screen)?.view != null }
        val compared = LocalizedStrings.get("idnow.platform.facecomparison.v2.finished")
        waitFor("the comparison's answer") { LivenessFragment.findFragment(screen)?.messageText?.text == compared }
        waitFor("the frontal picture") { ident.state == SessionState.FACE_LOOKLEFT_IMAGE_VERIFICATION }
        // the head turned left: another picture of the same size; the look-left screen prompts until it is sent
        scene = 120
        waitFor("the look-left picture") { ident.state == SessionState.FACE_LOOKRIGHT_IMAGE_VERIFICATION }
        // the server's answer shows before the look-right prompt
        val taken = LocalizedStrings.get("idnow.platform.liveness.v2.picture.taken")
        waitFor("the look-left answer") { screen.findViewById<TextView>(ResourceIds.statusText).text == taken }
        scene = 150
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
        screen.findViewById<View>(ResourceIds.statusActionButton).performClick()
        val lookLeft = { ident.requests.count { it.state == SessionState.FACE_LOOKLEFT_IMAGE_VERIFICATION } }
        waitFor("a refused look-left picture sent again") { lookLeft() >= 2 }
        assertEquals(SessionState.FACE_LOOKLEFT_IMAGE_VERIFICATION, ident.state)
        scene = 120
        waitFor("the end of the ident") { ident.state == SessionState.FINISHED }
    }

    @Test
    fun theFaceSdkRefusesAndTheIdentStaysAtThe3dStepUntilTheUserAbortsIt() {
        val screen = startIdent(SessionState.SHOW_JALVOLIA_INSTRUCTION, SessionState.JALVOLIA_LIVENESS)
        waitFor("the 3D step's screen") { JalvoLiaFragment.find(screen)?.view != null }
        // each start runs the face SDK's session, which ends as not initialized, and the screen comes back
        repeat(2) {
            (JalvoLiaFragment.find(screen) as JalvoLiaFragment).startButton.performClick()
            var forResult: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
            waitFor("the face SDK's session") { forResult = shadowOf(screen).nextStartedActivityForResult; forResult?.requestCode == ZoomSessionActivity.REQUEST_CODE }
            val launched = forResult!!
            // the session's screen and its result are Robolectric's part: they run at its own SDK level
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
            val session = Robolectric.buildActivity(launched.intent.component!!.className.let { Class.forName(it) as Class<Activity> },
                launched.intent).create().get()
            shadowOf(screen).receiveResult(launched.intent, shadowOf(session).resultCode, shadowOf(session).resultIntent)
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 22)
            shadowOf(Looper.getMainLooper()).idle()
            waitFor("the 3D step's screen again") { JalvoLiaFragment.find(screen)?.view != null }
        }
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
