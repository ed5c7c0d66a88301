/*
 * Runs auto idents end to end under Robolectric. The page's JavaScript interface starts the ident,
 * and the test builds the ident screen from the intent the app starts. A backend object from
 * IdentBackendStandIn, registered as a custom environment, answers with a scripted list of session
 * states. Each test drives the screen by clicking views, then waits on one of several signals: the
 * backend's recorded requests and state, the screen's fragments, the SDK's log lines or the last
 * script run in the WebView. Static settings that a test changes, the test UI switch and the
 * background timeout, are set back to false or null in finally blocks.
 */
package de.valvidex.core.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import de.valvidex.ai.websocket.SessionState
import de.valvidex.ai.websocket.core.Command
import de.valvidex.backend.FinishCheck
import de.valvidex.core.network.WebSocketClient
import de.valvidex.insights.Insights
import de.valvidex.render.RenderConfig
import de.valvidex.backend.IdentBackendStandIn
import de.valvidex.core.IDnowOrchestrator
import de.valvidex.core.ui.main.LivenessFragment
import de.valvidex.core.util.Analytics2
import de.valvidex.core.util.UiSettings
import de.valvidex.render.ResourceIds
import ellevex.android.AppTestRunner
import ellevex.android.activities.MainActivity
import ellevex.android.startApp
import ellevex.android.waitFor
import ellevex.android.utils.JavaScriptInterface
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/**
 * The ident screen's side paths, each in an auto ident started from the page against the stand-in
 * backend: the SDK's log, the test UI, the abort dialog, the user feedback and the session timeout.
 */
@RunWith(AppTestRunner::class)
class IdentScreensTest {

    /**
     * Created with the test instance, so every test gets its own backend and its own ident for
     * TST-SIDES. Each test sets the flow before the session starts.
     */
    private val backend = IdentBackendStandIn()
    private val ident = backend.addIdent("TST-SIDES", "acme", "Erika Mustermann")
    private lateinit var app: MainActivity
    /**
     * Kept as a controller so tests can drive a configuration change and pause, stop, start and
     * resume. It is set only once openIdentScreen has run.
     */
    private lateinit var screen: ActivityController<Activity>

    @Before
    fun startAppAndBackend() {
        backend.start()
        app = startApp()
        shadowOf(app.application).grantPermissions(Manifest.permission.CAMERA)
        // Makes ident ids resolve to the backend, since custom environments are tried before the
        // built-in ones.
        IDnowOrchestrator.config.customEnvironments.add(backend.environment())
    }

    @After
    fun stopBackend() {
        ellevex.android.endIdentSession()
        backend.shutdown()
    }

    /**
     * The page learns the ident's outcome through JavaScript run in the WebView. Only the most
     * recent script is read, so a check on it misses a script that another one followed.
     */
    private fun lastScript() = shadowOf(app.webView).lastEvaluatedJavascript
    /**
     * ShadowLog keeps every line logged under the analytics tag, in order.
     */
    private fun log() = ShadowLog.getLogsForTag(Analytics2.TAG).map { it.msg }

    /** Starts the ident from the page and opens the ident screen on its intro. */
    private fun openIdentScreen(): IDnowActivity {
        val page = shadowOf(app.webView).getJavascriptInterface(MainActivity.JS_INTERFACE_NAME) as JavaScriptInterface
        page.setLoaded()
        page.triggerIdNowAutoIdentProcess("{\"identId\":\"TST-SIDES\"}")
        var started: Intent? = null
        // Robolectric records started activities without launching them, so this polls for the
        // intent the app starts.
        waitFor("the ident screen") { started = shadowOf(app).nextStartedActivity; started != null }
        @Suppress("UNCHECKED_CAST")
        screen = Robolectric.buildActivity(Class.forName(started!!.component!!.className) as Class<Activity>, started).setup()
        return screen.get() as IDnowActivity
    }

    /**
     * Fragments are compared by simple class name, so the tests can look for dialogs and screens
     * whose classes they do not import.
     */
    private fun IDnowActivity.fragments() = supportFragmentManager.fragments.map { it.javaClass.simpleName }

    /** Opens the ident screen and starts the session; it waits in the given state. */
    private fun runUntil(state: SessionState): IDnowActivity {
        // The backend answers with the given state and then PROCESSING_DATA. The wait ends once
        // the screen's nextState reaches the given state.
        ident.flow = mutableListOf(state, SessionState.PROCESSING_DATA)
        val screen = openIdentScreen()
        screen.findViewById<View>(ResourceIds.readyButton).performClick()
        waitFor("the session in $state") { screen.nextState == state }
        return screen
    }

    private fun cancelledOnThePage() = lastScript().contains("idNowAutoIdentAuthorization.cancelledByUser")

    @Test
    fun theIdentLogsTheEventsItsCallsNameAndTellsInsightsOfTurns() {
        val screen = openIdentScreen()
        screen.findViewById<View>(ResourceIds.readyButton).performClick()
        waitFor("the result on the page") { lastScript().contains("idNowAutoIdentAuthorization.success") }
        // The whole log is compared in order, so any added, removed or reordered analytics event
        // changes this list.
        assertEquals(listOf("Log started for IDnowActivity", "Screen started: IDnowActivity",
            "Event Introduction screen shown", "Event Intro_Ready Button", "Ident finshed"), log())

        // the client info carried insights settings, so the log is on and insights hears of turns
        this.screen.configurationChange(Configuration(screen.resources.configuration)
            .apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        // After the change to a landscape configuration, Insights holds the new orientation.
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, Insights.sharedInstance().orientation)
    }

    @Test
    fun withTheTestUiSwitchedOnItsPresenterRunsOnTheIdentScreen() {
        // The flag is static and would carry into later tests, hence the reset in finally even
        // when an assertion fails.
        RenderConfig.testUiEnabled = true
        try {
            ident.flow = mutableListOf(SessionState.FACE_FRONTAL_IMAGE_VERIFICATION, SessionState.PROCESSING_DATA)
            val screen = openIdentScreen()
            assertTrue(log().toString(), log().contains("Test UI shown on IDnowActivity"))
            // the intro's text, its button and the camera are on the laid-out screen with a size
            shadowOf(Looper.getMainLooper()).idle()
            for (id in listOf(ResourceIds.title, ResourceIds.readyButton, ResourceIds.videoRenderer)) {
                val view = screen.findViewById<View>(id)
                // A view counts as on the screen only if it and its parents are visible, it has a
                // height, and part of it lies within the window.
                assertTrue("${screen.resources.getResourceEntryName(id)} on the screen",
                    view.isShown && view.height > 0 && view.getGlobalVisibleRect(Rect()))
            }
            // the face liveness opens its screen over them
            screen.findViewById<View>(ResourceIds.readyButton).performClick()
            waitFor("the liveness screen") { LivenessFragment.findFragment(screen)?.view != null }
        } finally {
            RenderConfig.testUiEnabled = false
        }
    }

    @Test
    fun theAbortDialogSendsAbortAndThePageGetsCancelled() {
        // USER_FEEDBACK only parks the session in a state that waits, so that the abort path can
        // be checked from there.
        val screen = runUntil(SessionState.USER_FEEDBACK)
        screen.findViewById<View>(ResourceIds.closeButton).performClick()
        waitFor("the abort dialog") { screen.fragments().contains("AbortDialogFragment") }
        screen.findViewById<View>(ResourceIds.abortYesButton).performClick()
        waitFor("the cancelled script") { cancelledOnThePage() }
        assertEquals(Command.ABORT, ident.requests.last().command)
        assertEquals(SessionState.ABORTED, ident.state)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun feedbackMessagesOfTheServerShowTheFeedbackScreen() {
        // A second ident under the same id with a blank name. The assertions below show that the
        // session runs against this one, and FinishCheck answers FINISH with feedback about the
        // missing name.
        val incomplete = backend.addIdent("TST-SIDES", "acme", " ")
        FinishCheck.register(backend)
        incomplete.flow = mutableListOf(SessionState.PROCESSING_DATA)
        val screen = openIdentScreen()
        screen.findViewById<View>(ResourceIds.readyButton).performClick()
        waitFor("the feedback screen") { screen.fragments().contains("UserFeedbackFragment") }
        assertEquals("Your full name is missing. Please enter it.",
            screen.findViewById<TextView>(ResourceIds.feedbackMessage).text.toString())
        assertEquals("Full name missing",
            screen.findViewById<TextView>(ResourceIds.feedbackTitle).text.toString())
        assertEquals(SessionState.PROCESSING_DATA, incomplete.state)
        assertTrue(log().contains("Event User_Feedback screen shown"))

        // Retry sends FINISH again; the name is still missing, so the feedback shows again
        screen.findViewById<View>(ResourceIds.retryButton).performClick()
        waitFor("a second FINISH") { incomplete.requests.count { it.command == Command.FINISH } == 2 }
        waitFor("the feedback screen again") { screen.fragments().contains("UserFeedbackFragment") }
        screen.findViewById<View>(ResourceIds.cancelIdentificationButton).performClick()
        waitFor("the abort dialog") { screen.fragments().contains("AbortDialogFragment") }
        screen.findViewById<View>(ResourceIds.abortYesButton).performClick()
        waitFor("the cancelled script") { cancelledOnThePage() }
    }

    @Test
    fun aConfirmMessageShowsItsTitleAndDescriptionEachWithItsOwnParameters() {
        ident.flow = mutableListOf(SessionState.PROCESSING_DATA)
        // Replaces the FINISH handler: it adds one confirm message to the answer's data and
        // returns NONE.
        backend.handlers[Command.FINISH] = IdentBackendStandIn.StepHandler { _, _, data ->
            data["confirm_messages"] = listOf(mapOf("title_key" to "t.key", "title_params" to listOf("Erika"),
                "description_key" to "d.key", "description_params" to listOf("3")))
            SessionState.NONE
        }
        val screen = openIdentScreen()
        // The strings are added after the screen opens but before the session starts. Each {0} is
        // filled from its own list, so "{0} tries left" with "3" gives "3 tries left".
        de.valvidex.core.util.LocalizedStrings.messages.putAll(mapOf("t.key" to "Hello {0}", "d.key" to "{0} tries left"))
        screen.findViewById<View>(ResourceIds.readyButton).performClick()
        waitFor("the confirm dialog") { screen.fragments().contains("FeedbackDialog") }
        assertEquals("Hello Erika", screen.findViewById<TextView>(ResourceIds.dialogTitle).text.toString())
        assertEquals("3 tries left", screen.findViewById<TextView>(ResourceIds.dialogMessage).text.toString())
    }

    @Test
    fun aLostConnectionComesBackAndAsksTheServerWhereTheSessionStands() {
        runUntil(SessionState.USER_FEEDBACK)
        // Cancelling the socket drops the connection from the client side while the session stays
        // open on the backend.
        WebSocketClient.instance.webSocket.cancel()
        // back on a new connection, the client asks for the session (no new START) and it goes on where it was
        waitFor("the reconnect request") { ident.requests.lastOrNull()?.command == Command.RECONNECT }
        assertEquals(SessionState.USER_FEEDBACK, ident.state)
    }

    @Test
    fun theDeviceLosingItsNetworkAfterTheIntroLeavesTheIdentScreenStanding() {
        val screen = runUntil(SessionState.USER_FEEDBACK)
        // The connectivity manager now reports no active network, and the broadcast tells
        // registered receivers about it.
        shadowOf(screen.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        screen.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!screen.isFinishing && !screen.isDestroyed)
    }

    @Test
    fun aSessionLeftLongerThanItsTimeoutEndsFromTheTimeoutScreen() {
        // A 1000 ms background timeout. The finally block sets it back to null so later tests run
        // without one.
        UiSettings.getInstance().backgroundTimeout = 1000
        try {
            runUntil(SessionState.USER_FEEDBACK)
            screen.pause().stop()
            // The real clock and the main looper each advance 1100 ms, 100 ms past the timeout,
            // while the screen is stopped.
            Thread.sleep(1100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
            // the expired timer closed the session's connection
            waitFor("the connection closed") { !WebSocketClient.instance.connected }
            screen.start().resume()
            // The same activity instance as before the stop, taken from the controller.
            val ident = screen.get() as IDnowActivity
            waitFor("the session timeout screen") { ident.fragments().contains("SessionTimeoutFragment") }
            ident.findViewById<View>(ResourceIds.sessionTimeoutButton).performClick()
            waitFor("the cancelled script") { cancelledOnThePage() }
        } finally {
            UiSettings.getInstance().backgroundTimeout = null
        }
    }

    /** A QES intro that is restored where the session holds no intro items lays out with no steps. */
    @Test
    fun aQesIntroWithoutTheSessionsIntroItemsLaysOutWithNoSteps() {
        val screen = openIdentScreen()
        // The intro items are cleared after the screen is up, so the QES intro is shown from a
        // holder without them.
        de.valvidex.core.dto.SessionFrameHolder.getInstance().introItems = null
        de.valvidex.core.ui.main.QesIntroFragment.show(screen)
        shadowOf(Looper.getMainLooper()).idle()
        val intro = screen.supportFragmentManager.fragments.filterIsInstance<de.valvidex.core.ui.main.QesIntroFragment>().single()
        assertEquals(0, intro.itemCount)
        assertTrue(intro.layoutWatcherView.height > 0)
    }
}
