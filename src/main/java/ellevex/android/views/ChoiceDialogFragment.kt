/*
 * Shows an alert dialog whose title, message and two buttons come from optional resource IDs, and
 * reports button clicks to a ChoiceListener. newInstance puts each given ID into the arguments
 * Bundle and sets the listener. onCreate reads the IDs back into fields, and onCreateDialog builds
 * the dialog from whichever fields are set.
 */
package ellevex.android.views

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog

class ChoiceDialogFragment : BaseFragment() {
    private var titleRes: Int? = null
    private var messageRes: Int? = null
    private var positiveRes: Int? = null
    private var negativeRes: Int? = null

    /**
     * Set only by newInstance and not kept in the arguments Bundle; both click listeners read it
     * when a button is tapped.
     */
    private lateinit var choiceInterface: ChoiceListener

    /**
     * Forwards a positive click to the fragment's choiceInterface; the builder argument is not
     * kept.
     */
    private class PositiveClickListener(builder: AlertDialog.Builder, fragment: ChoiceDialogFragment) : DialogInterface.OnClickListener {
        private val fragment: ChoiceDialogFragment
        override fun onClick(dialog: DialogInterface, which: Int) {
            fragment.choiceInterface.onPositive()
        }

        init {
            this.fragment = fragment
        }
    }

    private class NegativeClickListener(builder: AlertDialog.Builder, fragment: ChoiceDialogFragment) : DialogInterface.OnClickListener {
        private val fragment: ChoiceDialogFragment
        override fun onClick(dialog: DialogInterface, which: Int) {
            fragment.choiceInterface.onNegative()
        }

        init {
            this.fragment = fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        // Without arguments every field stays null, so the dialog gets no title, message or
        // buttons.
        if (arguments != null) {
            // containsKey guards each read because getInt returns 0 for a missing key, and that 0
            // would then be used as a resource ID.
            if (arguments.containsKey(ARG_TITLE)) {
                titleRes = arguments.getInt(ARG_TITLE)
            }
            if (arguments.containsKey(ARG_MESSAGE)) {
                messageRes = arguments.getInt(ARG_MESSAGE)
            }
            if (arguments.containsKey(ARG_POSITIVE)) {
                positiveRes = arguments.getInt(ARG_POSITIVE)
            }
            if (arguments.containsKey(ARG_NEGATIVE)) {
                negativeRes = arguments.getInt(ARG_NEGATIVE)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The activity serves as the Builder's context; with no activity attached the method
        // throws IllegalStateException instead of returning a dialog.
        return activity?.run {
            val builder = AlertDialog.Builder(this)
            titleRes?.let { builder.setTitle(it) }

            messageRes?.let { builder.setMessage(it) }

            // A button is added only when its label ID was given, so newInstance(listener,
            // positiveRes = x) gives one positive button and no negative one.
            positiveRes?.let { builder.setPositiveButton(it, PositiveClickListener(builder, this@ChoiceDialogFragment)) }

            negativeRes?.let { builder.setNegativeButton(it, NegativeClickListener(builder, this@ChoiceDialogFragment)) }
            builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    companion object {

        private const val ARG_TITLE = "title_int"
        private const val ARG_MESSAGE = "message_int"
        private const val ARG_POSITIVE = "positive_int"
        private const val ARG_NEGATIVE = "negative_int"

        fun newInstance(
                choiceInterface: ChoiceListener,
                titleRes: Int? = null,
                messageRes: Int? = null,
                positiveRes: Int? = null,
                negativeRes: Int? = null
        ): ChoiceDialogFragment =
                ChoiceDialogFragment().apply {
                    arguments = Bundle().apply {
                        // Null IDs are left out of the Bundle, so the containsKey checks in
                        // onCreate treat them as absent.
                        titleRes?.let { putInt(ARG_TITLE, titleRes) }
                        messageRes?.let { putInt(ARG_MESSAGE, messageRes) }
                        positiveRes?.let { putInt(ARG_POSITIVE, positiveRes) }
                        negativeRes?.let { putInt(ARG_NEGATIVE, negativeRes) }
                    }
                    this.choiceInterface = choiceInterface
                }
    }
}
