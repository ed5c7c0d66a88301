/*
 * Tests the rating prompts. placeBet reports a page-finished navigation to the delivered-bet URL,
 * which the app counts. The fifth counted bet adds the rate dialog fragment, and rate sets its
 * stars and confirms. The other tests start the step dialogs of the rating manager and the like
 * and dislike dialogs directly. They check the mail or store intent that follows, and the rated
 * flag and bet count kept in appSettings.
 */
package ellevex.android.manager.rating

import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import de.tipico.games.R
import ellevex.android.activities.MainActivity
import ellevex.android.utils.RatingDialogs
import ellevex.android.views.RateDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import ellevex.android.AppTestRunner
import ellevex.android.startApp
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The star dialog after the Nth placed bet, and what a low and a high rating lead to.
 */
@RunWith(AppTestRunner::class)
class RatingTest {

    /**
     * Lazy, so the app starts on a test's first use of it.
     */
    private val activity: MainActivity by lazy { startApp() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun placeBet() {
        // A finished page load whose URL ends in #editor/delivered is what the app counts as a
        // placed bet.
        activity.webViewClient.onPageFinished(activity.webView, "https://www.ellevex.example/#editor/delivered")
        idle()
    }

    /**
     * Null while no rate dialog is shown; the fragment is looked up by its class's simple name as
     * the tag.
     */
    private fun rateDialog() =
        activity.supportFragmentManager.findFragmentByTag(RateDialogFragment::class.java.simpleName) as RateDialogFragment?

    private fun rate(stars: Float) {
        val dialog = rateDialog()!!.dialog as AlertDialog
        dialog.findViewById<RatingBar>(R.id.rating_bar)!!.rating = stars
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun theFifthBetOpensTheStarDialogAndALowRatingAsksForFeedback() {
        // Four bets leave no dialog; the fifth opens it.
        repeat(4) { placeBet() }
        assertNull(rateDialog())
        placeBet()
        assertNotNull(rateDialog())

        val mail = activity.getString(R.string.google_rating_feedback_email_address_production)
        // Registers an activity for the mailto SENDTO intent, so the package manager can resolve
        // the feedback mail to an app.
        val mailApp = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = "mail.example"
                name = "Compose"
                applicationInfo = ApplicationInfo().apply { packageName = "mail.example" }
            }
        }
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$mail")), mailApp)
        rate(1f)
        val feedback = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, feedback.action)
        assertEquals("mailto:$mail", feedback.dataString)
        // Even a one-star rating marks the app as rated.
        assertTrue(activity.appSettings.isAppRated())
    }

    @Test
    fun aHighRatingMarksTheAppRatedWithoutFeedbackAndStopsTheCounting() {
        // Shows the dialog directly, without counting bets.
        activity.showRateDialog()
        idle()
        rate(5f)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(activity.appSettings.isAppRated())

        // Once rated, a further bet leaves the count unchanged.
        val counted = activity.appSettings.getPlacedBetsCount()
        placeBet()
        assertEquals(counted, activity.appSettings.getPlacedBetsCount())
    }

    @Test
    fun answeringNoInThePlayReviewFlowOffersTheFeedbackMail() {
        // The callback gets the recipient, the subject and a third value; only the first two are
        // kept.
        var mail: Pair<String, String>? = null
        (activity.ratingManager as GooglePlayRatingManagerImpl).beginRating(activity.supportFragmentManager, activity) { to, subject, _ ->
            mail = to to subject
        }
        idle()
        fun answer(tag: String, button: Int) {
            ((activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog).getButton(button).performClick()
            idle()
        }
        // No at the first step and yes at the second lead to the feedback mail.
        answer("beginning_step_tag", Dialog.BUTTON_NEGATIVE)
        answer("second_step_tag", Dialog.BUTTON_POSITIVE)
        assertEquals(activity.getString(R.string.google_rating_feedback_email_address_production), mail!!.first)
        // The subject is the title string formatted with the build's version name.
        assertEquals(activity.getString(R.string.google_rating_feedback_email_title, de.tipico.games.BuildConfig.VERSION_NAME), mail!!.second)
    }

    @Test
    fun likingTheAppInTheLikeDislikeDialogsOpensItsStorePage() {
        RatingDialogs.showRatingDialog(activity, activity.appSettings, activity)
        fun answer(button: Int) {
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
            idle()
        }
        // Two positive answers in a row open the store page for this package.
        answer(Dialog.BUTTON_POSITIVE)
        answer(Dialog.BUTTON_POSITIVE)
        assertEquals("market://details?id=${activity.packageName}", shadowOf(activity).nextStartedActivity.dataString)
        assertTrue(activity.appSettings.isAppRated())
    }
}
