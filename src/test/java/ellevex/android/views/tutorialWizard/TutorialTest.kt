/*
 * Drives the tutorial fragment of the main activity under Robolectric. Once shown, its pager holds
 * three pages, and two clicks on the next arrow reach the last one with the done text visible.
 * Done then removes the fragment and marks the tutorial viewed through the activity's API service.
 * The main looper is idled after every step so fragment transactions and page changes have run
 * before the checks.
 */
package ellevex.android.views.tutorialWizard

import android.os.Looper
import android.view.View
import androidx.viewpager.widget.ViewPager
import de.tipico.games.R
import ellevex.android.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import ellevex.android.AppTestRunner
import ellevex.android.startApp
import org.robolectric.Shadows.shadowOf

/**
 * The push tutorial: three pages that the arrow steps through; done (and skip, the same listener)
 * closes it for good.
 */
@RunWith(AppTestRunner::class)
class TutorialTest {

    private val activity: MainActivity by lazy { startApp() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Null when no such fragment is attached, which the check after done relies on.
     */
    private fun tutorial() = activity.supportFragmentManager.fragments.filterIsInstance<TutorialWizardFragment>().firstOrNull()

    @Test
    fun theThreePagesLeadToDoneWhichClosesTheTutorial() {
        activity.showTutorial()
        idle()
        val view = tutorial()!!.requireView()
        val pager = view.findViewById<ViewPager>(R.id.pager)
        assertEquals(3, pager.adapter!!.count)

        repeat(2) {
            view.findViewById<View>(R.id.next_arrow).performClick()
            idle()
        }
        assertEquals(2, pager.currentItem)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.text_done).visibility)

        view.findViewById<View>(R.id.text_done).performClick()
        idle()
        assertNull(tutorial())
        assertTrue(TutorialWizardFragment.isTutorialViewed(activity.apiService))
    }

}
