/*
 * Asks for a star rating in an alert dialog and reports the result to analytics. onAttach takes
 * the host activity as a LowRatingListener. onCreateDialog restores a saved rating and keeps
 * submit disabled while the rating is zero. Submitting marks the app as rated, tracks
 * app_review_rating and passes ratings of one to three to the listener; cancelling only tracks
 * app_review_cancel.
 */
package ellevex.android.views

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.collection.ArrayMap
import de.tipico.games.R
import javax.inject.Inject
import ellevex.android.core.utils.Logger
import ellevex.android.databinding.RateDialogBinding
import ellevex.android.tracking.TrackingManager
import ellevex.android.utils.AppSettings

class RateDialogFragment : SportFragment() {
    lateinit var binding: RateDialogBinding

    private var lowRatingListener: LowRatingListener? = null

    @Inject
    lateinit var appSettings: AppSettings

    @Inject
    lateinit var analyticsEvents: TrackingManager

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A host activity that does not implement LowRatingListener fails here with a
        // ClassCastException that names it.
        lowRatingListener = try {
            activity as LowRatingListener
        } catch (e: ClassCastException) {
            throw ClassCastException("${activity} must implement LowRatingListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared on detach, so a later submitRating takes the branch that tracks the failure.
        lowRatingListener = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Not retained: Hilt fragments must not be; onAttach takes the listener from the new activity.
        retainInstance = false
    }

    override fun onCancel(dialog: DialogInterface) {
        // The negative button also calls this method, so both ways of cancelling track the current
        // stars as a float string, for example "0.0" when none are chosen.
        val ratingBar: RatingBar = binding.ratingBar
        val ratingValue = ratingBar.rating
        super.onCancel(dialog)
        Logger.logInfoTagged(TAG, "Rate dialog was canceled.")
        Logger.logInfoTagged(TAG, "Selected rate value is: $ratingValue")
        val eventParams: MutableMap<String, String> = ArrayMap()
        eventParams["star"] = ratingValue.toString()
        analyticsEvents.trackEventWithParams("app_review_cancel", eventParams)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = LayoutInflater.from(context)
        binding = RateDialogBinding.inflate(inflater)

        // Restores the stars saved by onSaveInstanceState, before the change listener is set, so
        // the restore does not trigger it.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_RATE_VALUE)) {
            binding.ratingBar.rating = savedInstanceState.getFloat(KEY_RATE_VALUE)
        }
        // Turns submit on or off as the stars change, so a rating of 0 cannot be submitted.
        binding.ratingBar.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { _, rating, _ ->
            val alertDialog = dialog as AlertDialog
            val positiveButton = alertDialog.getButton(Dialog.BUTTON_POSITIVE)
            positiveButton.isEnabled = rating != 0f
        }

        // Use the Builder class for convenient dialog construction
        val context = context
        var builder: AlertDialog.Builder? = null
        if (context != null) {
            builder = AlertDialog.Builder(context)
        }
        val titleView = inflater.inflate(R.layout.view_rate_dialog_title, null) as TextView
        if (builder != null) {
            // With the dialog not cancelable, the negative button is the only way to cancel it.
            builder.setView(binding.root)
                    .setCustomTitle(titleView)
                    .setPositiveButton(getString(R.string.app_rate_star_positive)) { dialog, id -> submitRating() }
                    .setNegativeButton(getString(R.string.app_rate_star_negative)) { dialog, id -> onCancel(dialog) }
                    .setCancelable(false)
        }

        // Create the AlertDialog object and return it
        val dialog = builder?.create()
        // The buttons exist only once the dialog is shown, so the first disabled state for a zero
        // rating is set here; a restored non-zero rating leaves submit enabled.
        dialog?.setOnShowListener { dialogInterface ->
            val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            if (positiveButton != null) {
                if (binding.ratingBar.rating == 0f) {
                    positiveButton.isEnabled = false
                }
            }
        }
        return dialog!!
    }

    /**
     * Saves the current stars under KEY_RATE_VALUE so that onCreateDialog can restore them.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val rateValue = binding.ratingBar.rating
        outState.putFloat(KEY_RATE_VALUE, rateValue)
        super.onSaveInstanceState(outState)
    }

    private fun submitRating() {
        val ratingBar: RatingBar = binding.ratingBar
        val ratingValue = ratingBar.rating
        Logger.logInfoTagged(TAG, "Selected rate value is: $ratingValue")
        // The rated flag is set only while an activity is attached.
        if (activity != null) {
            appSettings.setAppRated(true)
        }
        val eventParams: MutableMap<String, String> = ArrayMap()
        eventParams["star"] = ratingValue.toString()
        analyticsEvents.trackEventWithParams("app_review_rating", eventParams)
        // A low rating goes to the host activity; when there is no listener,
        // app_review_feedback_email_failed is tracked with the same star parameters.
        if (isLowRating(ratingValue)) {
            if (lowRatingListener != null) {
                lowRatingListener?.onLowRating(ratingValue)
            } else {
                analyticsEvents.trackEventWithParams("app_review_feedback_email_failed", eventParams)
            }
        }
    }

    // Ratings of one to three stars count as low
    private fun isLowRating(rate: Float): Boolean {
        // Only the exact values 1, 2 and 3 count as low; 0 or a fractional value such as 2.5 does
        // not.
        return rate == 1f || rate == 2f || rate == 3f
    }

    interface LowRatingListener {
        fun onLowRating(rate: Float)
    }

    companion object {
        private val TAG = RateDialogFragment::class.java.simpleName
        private const val KEY_RATE_VALUE = "key_rate_value"
        /**
         * The Bundle is empty and only gives the fragment an arguments object.
         */
        fun newInstance(): RateDialogFragment {
            val args = Bundle()
            val fragment = RateDialogFragment()
            fragment.setArguments(args)
            return fragment
        }
    }
}
