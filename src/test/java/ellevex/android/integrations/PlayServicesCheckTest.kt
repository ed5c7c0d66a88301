package ellevex.android.integrations

import android.os.Looper
import ellevex.android.AppTestRunner
import ellevex.android.startApp
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(AppTestRunner::class)
class PlayServicesCheckTest {
    /** This host has no Play services: the start shows the resolution dialog, and closing it finishes the activity. */
    @Test
    fun theFailedCheckShowsItsDialogAndDismissFinishesTheActivity() {
        val activity = startApp()
        val dialog = ShadowDialog.getLatestDialog()
        assertNotNull(dialog)
        assertTrue(dialog.isShowing)
        assertFalse(activity.isFinishing)

        dialog.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
