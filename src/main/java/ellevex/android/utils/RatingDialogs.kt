/*
 * Runs a two-step rating prompt. A first dialog asks whether the user likes the app: liking leads
 * to a dialog offering the store listing, and disliking leads to a dialog whose confirm reports a
 * zero rating to a LowRatingListener. Every dialog is non-cancelable, and each listener dismisses
 * its own dialog. Stateless listeners are shared singleton objects; the ones that need a Context,
 * AppSettings or LowRatingListener are small classes built per dialog.
 */
package ellevex.android.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import de.tipico.games.R
import ellevex.android.views.RateDialogFragment

object RatingDialogs {

    /**
     * Tries the store app's market URI first; if no activity handles it, it falls back to the web
     * listing page. setAppRated(true) runs after either launch, so the app counts as rated even if
     * the user leaves the store without rating. An ActivityNotFoundException from the fallback
     * propagates, and setAppRated is then skipped.
     */
    fun openStore(context: Context, appSettings: AppSettings, packageName: String = context.packageName) {
        // try to show rich application view
        val marketUri = Uri.parse("market://details?id=$packageName")
        val marketIntent = Intent(Intent.ACTION_VIEW, marketUri)
        // NO_HISTORY keeps the store out of the back stack once the user leaves it, and
        // NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task.
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        try {
            context.startActivity(marketIntent)
        } catch (e: ActivityNotFoundException) {
            val largeAppView = Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=$packageName"))
            context.startActivity(largeAppView)
        }
        appSettings.setAppRated(true)
    }

    /**
     * Confirming calls resetRating, which reports a 0 rating to lowRatingListener; declining only
     * closes the dialog.
     */
    private fun showDislikeDialog(context: Context, lowRatingListener: RateDialogFragment.LowRatingListener) {
        val okButtonText = R.string.b6_app_rate_dislike_confirm
        val noButtonText = R.string.b6_app_rate_dislike_cancel
        val messageResId = R.string.b6_app_rate_dislike_message
        val titleTextId = R.string.b6_app_rate_dislike_title

        val builder = AlertDialog.Builder(context)
        builder.setMessage(messageResId)
        builder.setTitle(titleTextId)
        builder.setPositiveButton(okButtonText, DislikeConfirmListener(lowRatingListener))
        builder.setNegativeButton(noButtonText, DislikeCancelClickListener)
        builder.setOnCancelListener(DislikeCancelListener)
        val alert = builder.create()
        alert.setCancelable(false)
        alert.show()
    }

    /**
     * Confirming opens the store through openStore, which also marks the app rated; declining only
     * closes the dialog and leaves the rated flag unchanged.
     */
    private fun showLikeDialog(context: Context, appSettings: AppSettings) {
        val okButtonText = R.string.b6_app_rate_like_confirm
        val noButtonText = R.string.b6_app_rate_like_cancel
        val messageResId = R.string.b6_app_rate_like_message
        val titleTextId = R.string.b6_app_rate_like_title

        val builder = AlertDialog.Builder(context)
        builder.setMessage(messageResId)
        builder.setTitle(titleTextId)
        builder.setPositiveButton(okButtonText, LikeConfirmListener(context, appSettings))
        builder.setNegativeButton(noButtonText, LikeCancelClickListener)
        builder.setOnCancelListener(LikeCancelListener)
        val alert = builder.create()
        alert.setCancelable(false)
        alert.show()
    }

    @JvmStatic
    fun showRatingDialog(context: Context, appSettings: AppSettings, lowRatingListener: RateDialogFragment.LowRatingListener) {

        val messageResId = R.string.b6_app_rate_message
        val okButtonText = R.string.b6_app_rate_like
        val noButtonText = R.string.b6_app_rate_dislike
        val titleTextId = R.string.b6_app_rate_title

        val builder = AlertDialog.Builder(context)
        builder.setMessage(messageResId)
        builder.setTitle(titleTextId)
        // The follow-up dialog is shown before this one is dismissed, and both use the same
        // context.
        builder.setPositiveButton(okButtonText,  object : DialogInterface.OnClickListener {
              override fun onClick (`dialog`: DialogInterface,which: Int) {
                  showLikeDialog(context, appSettings)
                  `dialog`.dismiss()
              }
        })
        builder.setNegativeButton(noButtonText, object: DialogInterface.OnClickListener {
            override fun onClick (`dialog`: DialogInterface, which : Int) {
                showDislikeDialog(context, lowRatingListener)
                // The dislike count goes up as soon as dislike is picked, whatever the user
                // answers in the follow-up dialog.
                appSettings.incrementDislikeCount()
                `dialog`.dismiss()
            }
        })

        builder.setOnCancelListener(RatingCancelListener)
        val alert = builder.create()
        // With setCancelable(false), the user can leave only through one of the two buttons.
        alert.setCancelable(false)
        alert.show()
    }

    private object RatingCancelListener : DialogInterface.OnCancelListener {
        override fun onCancel(dialog: DialogInterface) {
            dialog.dismiss()
        }
    }

    private object LikeCancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    private object LikeCancelListener : DialogInterface.OnCancelListener {
        override fun onCancel(dialog: DialogInterface) {
            dialog.dismiss()
        }
    }

    /**
     * Holds the Context and AppSettings that openStore needs, since the shared object listeners
     * carry no state.
     */
    private class LikeConfirmListener(private val context: Context, private val appSettings: AppSettings) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            openStore(context, appSettings)
            dialog.dismiss()
        }
    }

    private object DislikeCancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    private object DislikeCancelListener : DialogInterface.OnCancelListener {
        override fun onCancel(dialog: DialogInterface) {
            dialog.dismiss()
        }
    }

    private class DislikeConfirmListener(private val lowRatingListener: RateDialogFragment.LowRatingListener) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            resetRating(lowRatingListener)
            dialog.dismiss()
        }
    }

    /**
     * Reports a rating of 0f to the listener when the user confirms the dislike dialog.
     */
    private fun resetRating(lowRatingListener: RateDialogFragment.LowRatingListener) {
        lowRatingListener.onLowRating(0f)
    }

}
