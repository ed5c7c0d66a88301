package ellevex.android.utils

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import ellevex.android.core.utils.Logger

/**
 * A helper class for showing dialogs
 */
object DialogHelper {

    /**
     * Shared by both click listeners below as their log tag.
     */
    private val TAG = ellevex.android.utils.DialogHelper.javaClass.simpleName

    fun interface OnConfirmListener {
        fun onConfirm()
    }

    /**
     * Shows a non-cancelable dialog with no title, a custom [text] and an optional positive button
     * @param text [String]
     * @param positiveText label of the positive button, no button is shown if null
     * @param onConfirmListener called when the positive button is clicked
     * @param contextRef contains the host activity
     */
    fun showMessageDialog(text: String, positiveText: String?, onConfirmListener: OnConfirmListener?, contextRef: Context) {
        // The dialog has no title and no negative button.
        showDialog(null, text, positiveText, null, onConfirmListener, contextRef)
    }

    /**
     * A [android.content.DialogInterface.OnClickListener] that notifies [runnable] on a positive click
     * and dismisses the dialog
     */
    private class PositiveClickListener(
        private val runnable: OnConfirmListener?
    ) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            Logger.logInfoTagged(TAG, "Positive button clicked.")
            // The listener runs before the dialog is dismissed, so it still sees the dialog as
            // showing.
            runnable?.onConfirm()
            dialog.dismiss()
        }
    }

    /**
     * Holds no state, so a single instance serves every dialog.
     */
    private object NegativeClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            Logger.logInfoTagged(TAG, "Negative button clicked.")
            dialog.dismiss()
        }
    }

    /**
     * Shows a non-cancelable dialog with the given title, text and buttons
     * @param title The alert title
     * @param text The alert text
     * @param button1 label of the positive button, not shown if null
     * @param button2 label of the negative button, not shown if null
     * @param onConfirmListener called when the positive button is clicked
     * @param contextRef contains the host activity
     */
    private fun showDialog(title: String?, text: String?, button1: String?, button2: String?, onConfirmListener: OnConfirmListener?, contextRef: Context) {
        val alertDialogBuilder = AlertDialog.Builder(contextRef)
        val alertDialog = alertDialogBuilder.create()
        alertDialog.setTitle(title)
        alertDialog.setMessage(text)
        // Back press and outside touches do not close the dialog. If both button labels are null,
        // the user has no way to close it.
        alertDialog.setCancelable(false)
        if (button1 != null) {
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, button1, PositiveClickListener(onConfirmListener))
        }
        if (button2 != null) {
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, button2, NegativeClickListener)
        }
        alertDialog.show()
    }
}
