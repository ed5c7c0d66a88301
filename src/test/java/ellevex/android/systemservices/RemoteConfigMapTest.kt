package ellevex.android.systemservices

import ellevex.android.AppTestRunner
import ellevex.android.startApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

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
}
