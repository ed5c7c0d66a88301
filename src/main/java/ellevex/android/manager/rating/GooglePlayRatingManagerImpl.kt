/*
 * Runs a two-step in-app rating prompt. Construction asks the review manager for review info at
 * once and keeps it if the request succeeds. beginRating saves the activity and email callback,
 * then shows a first choice dialog. Agreeing launches the review flow with the stored info;
 * declining shows a second dialog offering a feedback email.
 */
package ellevex.android.manager.rating

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentManager
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.review.testing.FakeReviewManager
import de.tipico.games.BuildConfig
import de.tipico.games.R
import ellevex.android.core.utils.AppConfig
import ellevex.android.manager.crashlytics.CrashReporter
import ellevex.android.utils.AndroidUtils
import ellevex.android.views.ChoiceDialogFragment

class GooglePlayRatingManagerImpl(
  private val crashlyticsManager: CrashReporter,
  private val appContext: Context,
) : RatingManager {
  /**
   * When debug is enabled, the instance comes from the library's testing package instead of the factory.
   */
  private val manager: ReviewManager = if (AppConfig.isDebugEnabled())
    FakeReviewManager(appContext)
  else
    ReviewManagerFactory.create(appContext)

  /**
   * Stays null until the init request succeeds, so it is null if rating begins early or the
   * request failed.
   */
  private var reviewInfo: ReviewInfo? = null

  /**
   * A failure is only logged locally and to the crash reporter; no retry is made.
   */
  init {
    manager.requestReviewFlow().addOnCompleteListener { request ->
      if (request.isSuccessful) reviewInfo = request.result
      else {
        AndroidUtils.logMessage("ERROR onReceivingReviewInfo")
        crashlyticsManager.logError("GooglePlayRating", "onReceivingReviewInfo")
      }
    }
  }

  /**
   * Set by beginRating; the dialog callbacks read it and rely on beginRating having run.
   */
  lateinit var composeEmail: (String, String, String) -> Unit

  /**
   * Its positive choice mails the feedback address with a subject holding the app version name and
   * an empty body; its negative choice does nothing.
   */
  private fun negativePath(manager: FragmentManager) {
    ChoiceDialogFragment.newInstance(
      RatingDialogCallbacks(
        positive = {
          val receiver =
            appContext.getString(R.string.google_rating_feedback_email_address_production)
          val subject =
            appContext.getString(R.string.google_rating_feedback_email_title, BuildConfig.VERSION_NAME)
          composeEmail(receiver, subject, "")
        },
        negative = {}
      ),
      R.string.google_rating_negative_path_title,
      null,
      R.string.google_rating_negative_path_positive,
      R.string.google_rating_negative_path_negative,
    ).show(manager, SECOND_STEP_TAG)
  }

  /**
   * Does nothing without review info. A Task's complete listener also fires on failure, so a
   * failed launch logs both messages.
   */
  private fun positivePath() {
    reviewInfo?.let {
      manager.launchReviewFlow(activity, it).apply {
        addOnCompleteListener { AndroidUtils.logMessage("GooglePlayRating - show rating COMPLETED") }
        addOnFailureListener {
          AndroidUtils.logMessage("GooglePlayRating - show rating FAILURE")
          crashlyticsManager.logError("GooglePlayRating", "onShowRating")
        }
      }
    }
  }

  lateinit var activity: Activity

  fun beginRating(
    fragmentManager: FragmentManager,
    activity: Activity,
    composeEmail: (String, String, String) -> Unit,
  ) {
    this.activity = activity
    this.composeEmail = composeEmail
    // Positive goes straight to the review flow; negative opens the second dialog on the same
    // fragment manager.
    ChoiceDialogFragment.newInstance(
      RatingDialogCallbacks(
        positive = ::positivePath,
        negative = { negativePath(fragmentManager) },
      ),
      R.string.google_rating_beginning_title,
      R.string.google_rating_beginning_message,
      R.string.google_rating_beginning_positive,
      R.string.google_rating_beginning_negative,
    ).apply {
      // show commits a fragment transaction, which throws IllegalStateException once the manager's
      // state is saved; then no dialog appears and the exception is reported.
      try {
        show(fragmentManager, BEGINNING_STEP_TAG)
      } catch (e: IllegalStateException) {
        crashlyticsManager.logException(e)
      }
    }
  }

  /**
   * Fragment tags telling the first and second rating dialogs apart.
   */
  companion object {
    private const val BEGINNING_STEP_TAG = "beginning_step_tag"
    private const val SECOND_STEP_TAG = "second_step_tag"
  }
}
