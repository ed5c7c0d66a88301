/*
 * Adapts two lambdas to ChoiceListener, calling positive or negative as chosen.
 */
package ellevex.android.manager.rating

import ellevex.android.views.ChoiceListener

class RatingDialogCallbacks(
  private val positive: () -> Unit,
  private val negative: () -> Unit,
): ChoiceListener {

  override fun onPositive() = positive()

  override fun onNegative() = negative()
}
