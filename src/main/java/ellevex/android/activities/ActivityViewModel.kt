package ellevex.android.activities

import androidx.lifecycle.ViewModel

/**
 * Base class for activity-level ViewModels.
 * Automatically calls releaseResources() when the ViewModel is being cleared.
 */
abstract class ActivityViewModel : ViewModel() {

    /**
     * Runs once when the owner is finished; base clearing completes before releaseResources.
     */
    override fun onCleared() {
        super.onCleared()
        releaseResources()
    }

    private fun releaseResources() {
    }
}
