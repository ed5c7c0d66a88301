/*
 * Empty view model for the tutorial fragment, inheriting ActivityViewModel.
 */
package ellevex.android.views.tutorialWizard

import androidx.lifecycle.SavedStateHandle
import ellevex.android.activities.ActivityViewModel

class TutorialWizardViewModel(
    handle: SavedStateHandle
) : ActivityViewModel()
