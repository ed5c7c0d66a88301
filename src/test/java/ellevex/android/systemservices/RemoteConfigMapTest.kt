package ellevex.android.systemservices

import ellevex.android.AppTestRunner
import ellevex.android.startApp
import android.os.Looper
import ellevex.android.utils.UrlClassifier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class RemoteConfigMapTest {
    /** The defaults that RemoteConfig sets come back through fetch-and-activate, typed, in the config map. */
    @Test
    fun theDefaultsComeBackTypedThroughTheConfigMap() {
        val configs = startApp().viewModel.remoteConfigs.value!!

        assertEquals(1000L, configs["version_number"])
        assertEquals(false, configs["force_upgrade"])
        assertEquals("5,10,20", configs["app_review_csv"])
        assertEquals("A new version of ElleVex is available.", configs["msg_upgrade_dialog"])
    }

    /** The browser URL regex of the remote config sends the links it matches out of the WebView; the empty default matches none. */
    @Test
    fun theBrowserUrlRegexReachesTheUrlClassifier() {
        val app = startApp()
        val link = "https://partner.example/offer/42"
        assertFalse(UrlClassifier.isKnownUrl(link, app.preferences))

        app.viewModel.trackEvent(app.viewModel.remoteConfigs.value!! + ("browser_url_regex" to "partner\\.example/offer"))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(UrlClassifier.isKnownUrl(link, app.preferences))
    }
}
