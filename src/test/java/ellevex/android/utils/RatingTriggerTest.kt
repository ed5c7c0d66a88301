/*
 * Builds AppSettings over private shared-preference files of the Robolectric application and
 * counts placed bets to check when the rating condition holds. AppSettings2 is the state object
 * the settings read the CSV and other values from, so tests change its fields directly. The
 * condition is read from AppSettings itself, not from the instance, and reflects the count after
 * the latest increment.
 */
package ellevex.android.utils

import android.app.Application
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The rating dialog shows after the Nth placed bet, N one of the numbers of the review CSV.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RatingTriggerTest {

    /**
     * Each name is a separate preferences file, so the five stores never share keys.
     */
    private fun store(name: String) = PreferenceStore(
        RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE))

    private val state = AppSettings2()
    private val settings = AppSettings(store("default"), store("firebase_preferences"), store("fingerprint_preferences"),
        store("quick_login_preferences"), store("key_rate_dialog"), state)

    private fun betsPlaced(count: Int) {
        repeat(count) { settings.incrementPlacedBetsCount() }
    }

    @Test
    fun onlyTheBetCountsListedInTheReviewCsvTrigger() {
        // default review CSV "5,10,20"
        betsPlaced(4)
        // With the default CSV 5,10,20: four bets is not listed, the fifth makes the count 5 and
        // listed, and a sixth makes it unlisted again, so the flag holds only on an exact match.
        assertFalse(AppSettings.isPlacedBetsCountListed)
        betsPlaced(1)
        assertEquals(5, settings.getPlacedBetsCount())
        assertTrue(AppSettings.isPlacedBetsCountListed)
        betsPlaced(1)
        assertFalse(AppSettings.isPlacedBetsCountListed)
    }

    @Test
    fun entriesOfTheCsvThatAreNoNumbersAreSkipped() {
        // "x" is not a number and is skipped, leaving 2 and 3, so counts 2 and 3 must both be
        // listed.
        state.redirectCsv = "2,x,3"
        betsPlaced(2)
        assertTrue(AppSettings.isPlacedBetsCountListed)
        betsPlaced(1)
        assertTrue(AppSettings.isPlacedBetsCountListed)
    }

    @Test
    fun aSessionCookieValueInSlaveIdDoesNotTrigger() {
        // With slaveId set to "1", a first bet must not be listed.
        state.slaveId = "1"
        betsPlaced(1)
        assertFalse(AppSettings.isPlacedBetsCountListed)
    }
}
