/*
 * Receives the positive or negative button click from ChoiceDialogFragment.
 */
package ellevex.android.views

interface ChoiceListener {
    fun onPositive()
    fun onNegative()
}
