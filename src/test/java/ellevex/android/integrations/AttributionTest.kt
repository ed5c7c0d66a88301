/*
 * Checks that a push token given to the activity's Firebase helper ends up as the push token in
 * the attribution SDK's default shared preferences.
 */
package ellevex.android.integrations

import com.adjust.sdk.SharedPreferencesManager
import ellevex.android.AppTestRunner
import ellevex.android.startApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class AttributionTest {
    @Test
    fun adjustGetsTheNewPushToken() {
        val activity = startApp()
        activity.firebaseHelper.onNewToken("push-token-1")

        var stored: String? = null
        // Polls up to 50 times, 20 ms apart (about one second), because the token is not stored at
        // once; stored stays null if it never arrives.
        for (i in 0 until 50) {
            stored = SharedPreferencesManager.getDefaultInstance(activity.applicationContext).pushToken
            if (stored != null) break
            Thread.sleep(20)
        }
        assertEquals("push-token-1", stored)
    }
}
