/*
 * Drives the push path of the app under Robolectric: a message handed to the messaging service
 * must post a notification, that notification's content intent must reach MainActivity and load or
 * navigate in its WebView, and its delete intent must produce a tracked dismissal. Tracking output
 * is observed through a Timber tree that records every logged message into a list. The tree is
 * planted before and uprooted after each test, so lines from one test never reach another. Each
 * test starts the activity and idles the main looper before acting, because the activity's setup
 * work is queued there.
 */
package ellevex.android.systemservices.firebase

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.preference.PreferenceManager
import com.google.firebase.messaging.RemoteMessage
import de.tipico.games.R
import ellevex.android.AppTestRunner
import ellevex.android.activities.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import timber.log.Timber

@RunWith(AppTestRunner::class)
class PushMessagingTest {
    private val lines = mutableListOf<String>()
    /**
     * Keeps only the message text, dropping tag and priority, so the dismissal check can match
     * whole lines of this list.
     */
    private val tree = object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            lines.add(message)
        }
    }

    @Before
    fun plant() = Timber.plant(tree)

    @After
    fun uproot() = Timber.uproot(tree)

    @Test
    fun aPushIsShownItsActionLoadsInTheWebViewAndItsDismissalIsTracked() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        shadowOf(Looper.getMainLooper()).idle()
        activity.okHttpClient.putBoolean("push_notifications_enabled", true)
        val action = "https://games.acmebet.de.example/bets"

        val service = Robolectric.buildService(TipicoFirebaseMessagingService::class.java).create().get()
        // The bundle carries a message id, a notification body and a custom action extra; the id
        // m-1 is what the dismissal event must carry later.
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("google.message_id", "m-1")
            putString("gcm.n.e", "1")
            putString("gcm.n.body", "Your bet won")
            putString("action", action)
        }))

        val notification = shadowOf(activity.getSystemService(NotificationManager::class.java)).getNotification(2)
        assertEquals("Your bet won", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(activity.getString(de.tipico.games.R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())

        // Replays the intent saved in the notification's PendingIntent as a new intent to the
        // running activity, the same route a tap on the notification takes.
        controller.newIntent(shadowOf(notification.contentIntent).savedIntent)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(action, shadowOf(activity.webView).lastLoadedUrl)

        // Sending the delete intent is what a swipe-away does; dropWhile skips everything logged
        // before the event's header line, so only the dismissal's parameter lines are searched.
        notification.deleteIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        val dismissal = lines.dropWhile { !it.endsWith(">>>>>  notification_dismiss_tp  >>>>>") }
        assertTrue(dismissal.contains("notification_id : m-1"))
    }

    @Test
    fun aTappedPushWhoseActionIsARouteReachesThePageAsNavigation() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        shadowOf(Looper.getMainLooper()).idle()

        // the intent of a notification whose action is no http URL (PushNotificationHandler.showNotification)
        controller.newIntent(Intent(activity, MainActivity::class.java).putExtra("action", "/bets/open?forceReload=true"))
        shadowOf(Looper.getMainLooper()).idle()
        // An action that is a route, not a URL, must not be loaded; it is expected as navigation
        // script built from the string resource with "GAMES", the route and true.
        assertEquals(activity.getString(R.string.rethink_push_deep_linking_navigate, "GAMES", "/bets/open?forceReload=true", true),
            shadowOf(activity.webView).lastEvaluatedJavascript)
    }

    @Test
    fun aNewTokenIsStored() {
        val service = Robolectric.buildService(TipicoFirebaseMessagingService::class.java).create().get()
        service.onNewToken("token-7")

        // The token is read back from the default shared preferences of the service context under
        // FirebaseInstanceIdToken.
        assertEquals("token-7", PreferenceManager.getDefaultSharedPreferences(service).getString("FirebaseInstanceIdToken", null))
    }
}
