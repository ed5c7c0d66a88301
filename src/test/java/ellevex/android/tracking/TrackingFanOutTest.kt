/*
 * Checks that one tracking call fans out to every attached tracker with the shared parameters, by
 * reading the lines the trackers log through Timber. The tree planted before each test records
 * each line as "tag|message", so assertions can pin the tag as well as the text. It is uprooted
 * afterwards because Timber's tree list is process-wide.
 */
package ellevex.android.tracking

import ellevex.android.AppTestRunner
import ellevex.android.startApp
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import timber.log.Timber

@RunWith(AppTestRunner::class)
class TrackingFanOutTest {
    private val lines = mutableListOf<String>()
    private val tree = object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            lines.add("$tag|$message")
        }
    }

    @Before
    fun plant() = Timber.plant(tree)

    @After
    fun uproot() = Timber.uproot(tree)

    @Test
    fun anEventReachesEveryAttachedTrackerWithTheCommonParams() {
        val activity = startApp()
        activity.trackingManager.trackEvent("test_event")

        // last picks the newest "Active trackers" line if several were logged; that line must name
        // all three trackers.
        val active = lines.last { it.contains("|Active trackers|") }
        listOf("ConsoleTracker", "FirebaseTracker", "AppCenterTracker").forEach { assertTrue(active, active.contains(it)) }
        // Keeps the lines from the event's header onward; the parameter lines that follow carry
        // the tag c.
        val console = lines.dropWhile { !it.endsWith(">>>>>  test_event  >>>>>") }
        assertTrue(console.isNotEmpty())
        assertTrue(console.contains("c|flavor : gamesStoreExample"))
        assertTrue(console.contains("c|version_code : 200222"))
        assertTrue(console.contains("c|logged_in : false"))
    }

    @Test
    fun aTimedEventReportsItsDuration() {
        val activity = startApp()
        activity.trackingManager.startEvent("timed_event")
        // Sleeping 20 ms gives the interval a known lower bound, so the reported value must be at
        // least 20; no upper bound is checked, since scheduling can stretch the sleep.
        Thread.sleep(20)
        activity.trackingManager.endEvent("timed_event")

        val interval = lines.dropWhile { !it.endsWith(">>>>>  timed_event  >>>>>") }
            .first { it.startsWith("c|interval : ") }.removePrefix("c|interval : ").toLong()
        assertTrue("interval $interval", interval >= 20)
    }
}
