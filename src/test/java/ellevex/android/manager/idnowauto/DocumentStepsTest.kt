package ellevex.android.manager.idnowauto

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import de.valvidex.ai.websocket.ClassificationRequest
import de.valvidex.ai.websocket.DocumentImageCaptureRequest
import de.valvidex.ai.websocket.OcrConfirmationRequest
import de.valvidex.ai.websocket.OcrRequest
import de.valvidex.ai.websocket.SecurityFeatureRequest
import de.valvidex.ai.websocket.TrackingConfirmationRequest
import de.valvidex.core.ui.main.OcrResultFragment
import de.valvidex.core.ui.main.ScanInstructionFragment
import de.valvidex.core.ui.main.DocumentOptionsFragment
import de.valvidex.core.ui.main.DocumentCaptureFragment
import de.valvidex.ai.websocket.DocumentType
import de.valvidex.core.ui.main.UserInputFragment
import de.valvidex.ai.websocket.additionalDocument.SaveDocumentDataRequest
import de.valvidex.ai.websocket.additionalDocument.UserInputField
import de.valvidex.ai.websocket.additionalDocument.AddDocumentImageCaptureRequest
import de.valvidex.ai.websocket.additionalDocument.DocumentImageConfirmationRequest
import android.widget.EditText
import org.junit.Assert.assertFalse
import de.valvidex.ai.websocket.SessionState.*
import de.valvidex.backend.DocumentStepsStandIn
import de.valvidex.backend.IdentBackendStandIn
import de.valvidex.core.IDnowOrchestrator
import de.valvidex.core.capture.Camera1Capture
import de.valvidex.core.capture.CameraCapture
import de.valvidex.core.ui.IDnowActivity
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
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/**
 * The document steps of an auto ident started from the page, against the stand-in backend: the
 * camera gives frames of a card held in the card border the whole time, as a device's camera does;
 * they reach the tracker and the steps, the document is classified, tracked and read from the
 * tracked frames, the reading shows for confirmation, and the security feature is filmed.
 *
 * Robolectric's ImageReader gives images without YUV planes, so Camera2Capture gets no frame here;
 * once the ident screen is up the device runs as one before API 23, on which CameraCapture.create
 * picks Camera1Capture, whose frames come from Robolectric's camera shadow.
 */
@RunWith(AppTestRunner::class)
class DocumentStepsTest {

    private val backend = IdentBackendStandIn()
    private lateinit var app: MainActivity
    private lateinit var page: JavaScriptInterface
    private val sdk = Build.VERSION.SDK_INT
    private lateinit var steps: DocumentStepsStandIn

    @Before
    fun startAppAndBackend() {
        backend.start()
        steps = DocumentStepsStandIn.register(backend)
        app = startApp()
        shadowOf(app.application).grantPermissions(Manifest.permission.CAMERA)
        page = shadowOf(app.webView).getJavascriptInterface(MainActivity.JS_INTERFACE_NAME) as JavaScriptInterface
        page.setLoaded()
        shadowOf(Looper.getMainLooper()).idle()
        IDnowOrchestrator.config.customEnvironments.add(backend.environment())
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
            .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
    }

    @After
    fun stopBackend() {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        ellevex.android.endIdentSession()
        backend.shutdown()
        ShadowCamera.clearCameraInfo()
    }

    /** The ident screen whose camera is open, and the picture it sees: a card on a darker background. */
    private var camera: IDnowActivity? = null
    private lateinit var picture: ByteArray

    /** Runs the main looper until the condition holds, the camera giving a frame all the while. */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            assertTrue("timed out waiting for $what: ${backend.idents.values.map { i -> i.state.toString() + i.requests.map { it.state } }}",
                System.currentTimeMillis() < end)
            camera?.let { frame(it) }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    private fun mainLooper() = shadowOf(Looper.getMainLooper())

    private fun startIdent(identId: String): IDnowActivity {
        page.triggerIdNowAutoIdentProcess("{\"identId\":\"$identId\"}")
        var started: Intent? = null
        waitFor("the ident screen") { started = shadowOf(app).nextStartedActivity; started != null }
        val ident = Robolectric.buildActivity(
            Class.forName(started!!.component!!.className) as Class<Activity>, started).setup().get() as IDnowActivity
        // from here on the device runs as one before API 23: the camera is the one CameraCapture.create picks there
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 22)
        with(ident.cameraController) {
            capture = CameraCapture.create()
            capture.setListener(this)
            capture.attachRenderer(renderer)
        }
        ident.findViewById<android.view.View>(ResourceIds.readyButton).performClick()
        return ident
    }

    private fun fragments(ident: IDnowActivity) =
        (ident as FragmentActivity).supportFragmentManager.fragments.map { it.javaClass.simpleName }

    /** The device held still and one preview frame of the camera, as the device gives them. */
    private fun frame(ident: IDnowActivity) {
        val sensors = ident.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
            .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(floatArrayOf(0f, 0f, 9.81f)).build())
        shadowOf((ident.cameraController.capture as Camera1Capture).camera).invokePreviewCallback(picture)
    }

    /**
     * The preview's surface is there, as the device reports it, so the camera opens and gives
     * frames from now on: the user holds the card where the scan screen's border shows it in the
     * picture (the renderer stretches the frame over its view and transforms that), or else in the
     * middle. The card's left quarter is its photo, darker than the rest.
     */
    private fun openCamera(ident: IDnowActivity) {
        val renderer = ident.cameraController.renderer
        renderer.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(false), renderer.width, renderer.height)
        mainLooper().idle()
        val border = ident.supportFragmentManager.fragments.filterIsInstance<ScanInstructionFragment>().firstOrNull()?.cardRect
            ?: RectF(renderer.width / 4f, renderer.height / 4f, renderer.width * 3 / 4f, renderer.height * 3 / 4f)
        // the camera's preview lies on its side: it is turned upright into frames previewHeight wide
        val settings = ident.cameraController.state
        val (width, height) = settings.previewHeight to settings.previewWidth
        val toFrame = Matrix().apply { renderer.matrix.invert(this); postScale(width / renderer.width.toFloat(), height / renderer.height.toFloat()) }
        val card = Rect().also { RectF(border).apply { toFrame.mapRect(this) }.round(it) }
        picture = ByteArray(width * height * 3 / 2) { 128.toByte() }
        for (i in 0 until height) for (j in 0 until width) {
            val (x, y) = width - 1 - j to i
            picture[j * height + i] = (if (!card.contains(x, y)) 40 else if (x < card.left + card.width() / 4) 56 else 200).toByte()
        }
        camera = ident
    }

    /** The texts that visible views of the screen show as keys. */
    private fun keysShown(screen: View): List<String> = when {
        screen is ViewGroup -> (0 until screen.childCount).flatMap { keysShown(screen.getChildAt(it)) }
        screen is TextView && screen.isShown && screen.text.startsWith("idnow.") -> listOf(screen.text.toString())
        else -> listOf()
    }

    private fun lastScript() = shadowOf(app.webView).lastEvaluatedJavascript ?: ""

    private inline fun <reified T> IdentBackendStandIn.Ident.sent() = requests.filterIsInstance<T>()

    /** The preview takes the smallest supported size of the screen's ratio that covers the surface, also one 1080 lines high. */
    @Test
    fun aSupportedPreviewSizeOf1080LinesIsTakenAsItIs() {
        val sizes = arrayOf(android.util.Size(640, 480), android.util.Size(1440, 1080))
        assertEquals(android.util.Size(1440, 1080), CameraCapture.chooseOptimalSize(sizes, 1200, 900, 2340, 1080, android.util.Size(4, 3)))
    }

    @Test
    fun aDocumentIsClassifiedCapturedReadConfirmedAndItsSecurityFeatureFilmed() {
        val person = backend.addIdent("TST-DOCUM", "acme", "Erika Mustermann")
        person.flow = mutableListOf(SHOW_FRONT_OCR_INSTRUCTION, FRONT_SEGMENTATION, FRONT_CLASSIFICATION,
            FRONT_TRACKING_CONFIRMATION, FRONT_DOCUMENT_IMAGE_CAPTURE, FRONT_OCR, OCR_CONFIRMATION,
            FRONT_SECURITY_FEATURE, PROCESSING_DATA)
        val ident = startIdent("TST-DOCUM")
        waitFor("the document instruction") { person.state == SHOW_FRONT_OCR_INSTRUCTION && "ScanInstructionFragment" in fragments(ident) }
        assertEquals(listOf<String>(), keysShown(ident.window.decorView))
        openCamera(ident)
        assertTrue(ident.cameraController.capture is Camera1Capture)
        waitFor("a frame in the frame store") { IDnowOrchestrator.getInstance().frameStore.getImage(true) != null }

        // the document in the card border is confirmed: classified, tracked, captured, then read from tracked frames
        ident.findViewById<View>(ResourceIds.primaryButton).performClick()
        waitFor("the reading on the screen") { "OcrResultFragment" in fragments(ident) }
        val classification = person.sent<ClassificationRequest>().single().data
        assertTrue(classification.corners != null && shows(classification.image))
        assertEquals(true, person.sent<TrackingConfirmationRequest>().single().data.confirmed)
        assertTrue(shows(person.sent<DocumentImageCaptureRequest>().single().data.image))
        val ocr = person.sent<OcrRequest>().last().data
        assertEquals("IDCARD_FRONT", ocr.classifications.single().classification)
        // the card as tracked in the frame, its photo darker than the rest
        val number = DocumentStepsStandIn.readNumber(ocr.image)!!
        assertTrue(ocr.corners != null && number[0] < number[1] && number[4] < number[5])
        val screen = ident.supportFragmentManager.fragments.filterIsInstance<OcrResultFragment>().single()
        mainLooper().idle()
        assertEquals(listOf("Erika", "Mustermann", "IDCARD_FRONT", number), screen.resultAdapter.results.map { it.plainText })
        with(screen.recyclerView) {
            measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            layout(0, 0, 480, 800)
            // all readings show at once, each row with its label and value and no button
            assertEquals(4, childCount)
            for (row in (0 until childCount).map { getChildAt(it) }) {
                assertTrue(row.findViewById<View>(ResourceIds.label).height > 0 && row.findViewById<View>(ResourceIds.value).height > 0)
                assertEquals(null, row.findViewById<View>(ResourceIds.proceedButton) ?: row.findViewById<View>(ResourceIds.redoButton))
            }
        }
        assertEquals(listOf<String>(), keysShown(ident.window.decorView))

        // the reading is confirmed; the security feature is filmed under the torch and sent, the reading
        // confirmed again, and the ident ends
        screen.resultAdapter.proceedButton.performClick()
        waitFor("the security feature") { person.sent<SecurityFeatureRequest>().isNotEmpty() }
        waitFor("the reading again") { ident.supportFragmentManager.fragments.filterIsInstance<OcrResultFragment>().singleOrNull()?.isVisible == true }
        ident.supportFragmentManager.fragments.filterIsInstance<OcrResultFragment>().single().resultAdapter.proceedButton.performClick()
        waitFor("the result on the page") { lastScript().contains("idNowAutoIdentAuthorization.success") }
        assertEquals(FINISHED, person.state)
        assertTrue(person.sent<OcrConfirmationRequest>().all { it.data.confirmed })
        val filmed = person.sent<SecurityFeatureRequest>().single().data
        assertTrue(shows(filmed.image))
        println("Session states: ${person.requests.map { it.state }}, filmed ${filmed.duration} ms")
    }

    /** Whether a JPEG shows a picture, not an even surface such as black. */
    private fun shows(jpeg: ByteArray?) = jpeg != null && DocumentStepsStandIn.readNumber(jpeg) != null

    @Test
    fun anExtraDocumentAsksForItsFieldsAndAnEmptyOneHoldsTheInputBack() {
        val person = backend.addIdent("TST-EXTRA", "acme", "Erika Mustermann")
        person.flow = mutableListOf(START_DOCUMENT_COMPONENT, SHOW_DOCUMENT_DATA_INPUT, PROCESSING_DATA)
        steps.extraDocuments["TST-EXTRA"] = DocumentStepsStandIn.ExtraDocument("UTILITY_BILL", 1.0, 1.41, listOf(
            UserInputField("street", "Street", false, null), UserInputField("city", "City", false, null)))
        val ident = startIdent("TST-EXTRA")
        waitFor("the input screen") { "UserInputFragment" in fragments(ident) }
        val screen = ident.supportFragmentManager.fragments.filterIsInstance<UserInputFragment>().single()
        mainLooper().idle()
        assertEquals(listOf("street", "city"), screen.items.map { it.userInputField.fieldType })
        with(screen.recyclerView) {
            measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            layout(0, 0, 480, 800)
        }
        val (street, city) = (0..1).map {
            screen.recyclerView.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<EditText>(ResourceIds.edit_view)
        }

        // the city is left empty: continue is held back
        street.setText("Hauptstrasse 1")
        mainLooper().idle()
        assertFalse(screen.continueButton.isEnabled)
        city.setText("Berlin")
        mainLooper().idle()
        assertTrue(screen.continueButton.isEnabled)
        screen.continueButton.performClick()
        waitFor("the input at the server") { person.sent<SaveDocumentDataRequest>().isNotEmpty() }
        waitFor("the end of the session") { person.state == FINISHED }
        val sent = person.sent<SaveDocumentDataRequest>().single().data.inputs
        assertEquals(listOf("Hauptstrasse 1", "Berlin"), sent.map { it.value })
    }

    /** Tracks the document shown in the card border and confirms it with the capture screen's button. */
    private fun showDocument(ident: IDnowActivity, person: IdentBackendStandIn.Ident) {
        waitFor("the document instruction") { person.state == person.flow[0] && "ScanInstructionFragment" in fragments(ident) }
        openCamera(ident)
        waitFor("a frame in the frame store") { IDnowOrchestrator.getInstance().frameStore.getImage(true) != null }
        ident.findViewById<View>(ResourceIds.primaryButton).performClick()
    }

    @Test
    fun theUserPicksTheDocumentByHandAndTheServerTakesThatChoice() {
        val person = backend.addIdent("TST-CHOICE", "acme", "Erika Mustermann")
        person.flow = mutableListOf(SHOW_FRONT_OCR_INSTRUCTION, FRONT_SEGMENTATION, FRONT_CLASSIFICATION,
            FRONT_SUB_CLASSIFICATION, FRONT_TRACKING_CONFIRMATION, PROCESSING_DATA)
        val ident = startIdent("TST-CHOICE")
        showDocument(ident, person)
        waitFor("the document options") { "DocumentOptionsFragment" in fragments(ident) }
        val options = ident.supportFragmentManager.fragments.filterIsInstance<DocumentOptionsFragment>().single()
        mainLooper().idle()
        // page 0: the country the server offers; page 1: its documents, grouped; the driver's license is one tap
        val countries = options.manualPage.classificationFragment.requireView()
            .findViewById<android.widget.ListView>(de.valvidex.render.R.id.list_documents)
        assertEquals(DocumentStepsStandIn.COUNTRY, countries.adapter.getItem(0))
        countries.performItemClick(null, 0, 0)
        options.nextButton.performClick()
        mainLooper().idle()
        val documents = options.manualPage.uploadFragment
        assertEquals(listOf("idcard", "driverslicense", "residencepermit"), documents.groupKeys)
        documents.groupList.performItemClick(null, 1, 1)
        waitFor("the tracking after the choice") { person.sent<TrackingConfirmationRequest>().isNotEmpty() }
        assertEquals(DocumentType.DRIVERS_LICENSE_PAPER, ident.selectedDocumentType)
        val chosen = person.sent<ClassificationRequest>().last()
        assertEquals(FRONT_SUB_CLASSIFICATION, chosen.state)
        assertEquals(DocumentType.DRIVERS_LICENSE_PAPER, chosen.data.documentType)
        assertTrue("DocumentOptionsFragment" !in fragments(ident))
    }


    @Test
    fun theBackSideIsClassifiedTrackedCapturedAndRead() {
        val person = backend.addIdent("TST-BACKS", "acme", "Erika Mustermann")
        person.flow = mutableListOf(SHOW_BACK_OCR_INSTRUCTION, BACK_SEGMENTATION, BACK_CLASSIFICATION,
            BACK_TRACKING_CONFIRMATION, BACK_DOCUMENT_IMAGE_CAPTURE, BACK_OCR, OCR_CONFIRMATION, PROCESSING_DATA)
        val ident = startIdent("TST-BACKS")
        showDocument(ident, person)
        waitFor("the back's reading on the screen") { "OcrResultFragment" in fragments(ident) }
        assertEquals(listOf(BACK_CLASSIFICATION), person.sent<ClassificationRequest>().map { it.state })
        val ocr = person.sent<OcrRequest>().last().data
        assertEquals("IDCARD_BACK", ocr.classifications.single().classification)
        mainLooper().idle()
        val screen = ident.supportFragmentManager.fragments.filterIsInstance<OcrResultFragment>().single()
        assertEquals(listOf("IDCARD_BACK", DocumentStepsStandIn.readNumber(ocr.image)), screen.resultAdapter.results.drop(2).map { it.plainText })
        assertEquals(BACK_DOCUMENT_IMAGE_CAPTURE, person.sent<DocumentImageCaptureRequest>().single().state)
    }


    @Test
    fun anExtraDocumentIsPhotographedWithTheCaptureButtonAndConfirmed() {
        val person = backend.addIdent("TST-PHOTO", "acme", "Erika Mustermann")
        person.flow = mutableListOf(START_DOCUMENT_COMPONENT, SHOW_DOCUMENT_INSTRUCTION, ADDITIONAL_DOCUMENT_IMAGE_CAPTURE,
            DOCUMENT_IMAGE_CONFIRMATION, PROCESSING_DATA)
        steps.extraDocuments["TST-PHOTO"] = DocumentStepsStandIn.ExtraDocument("UTILITY_BILL", 1.0, 1.41, listOf())
        val ident = startIdent("TST-PHOTO")
        waitFor("the extra document's instruction") { person.state == SHOW_DOCUMENT_INSTRUCTION && "DocumentCaptureFragment" in fragments(ident) }
        openCamera(ident)
        ident.findViewById<View>(ResourceIds.primaryButton).performClick()
        waitFor("the capture screen") { person.state == ADDITIONAL_DOCUMENT_IMAGE_CAPTURE && ident.cameraController.forced }
        waitFor("a frame in the frame store") { IDnowOrchestrator.getInstance().frameStore.getImage(false) != null }
        mainLooper().idle()
        ident.findViewById<View>(de.valvidex.render.R.id.captureButton).performClick()
        // the preview is the capture screen of type 1; the live capture screen (type 0) may still be there
        waitFor("the preview") { person.state == DOCUMENT_IMAGE_CONFIRMATION &&
            ident.supportFragmentManager.fragments.filterIsInstance<DocumentCaptureFragment>().singleOrNull()?.fragmentType == 1 }
        val photo = person.sent<AddDocumentImageCaptureRequest>().single().data.image
        assertTrue(shows(photo))
        mainLooper().idle()
        val preview = ident.supportFragmentManager.fragments.filterIsInstance<DocumentCaptureFragment>().single()
        preview.primaryButton.performClick()
        waitFor("the confirmation at the server") { person.state == PROCESSING_DATA || person.state == FINISHED }
        assertTrue(person.sent<DocumentImageConfirmationRequest>().single().data.confirmed)
    }

}
