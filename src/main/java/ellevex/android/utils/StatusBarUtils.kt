/*
 * Small view helpers: one recolors an activity's status bar, and the others set a view's
 * visibility while ignoring a null view.
 */
package ellevex.android.utils

import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import ellevex.android.core.utils.Logger

object StatusBarUtils {
    private val TAG = StatusBarUtils::class.java.simpleName

    @JvmStatic
    fun setStatusBarColor(activity: AppCompatActivity, color: Int) {
        Logger.logInfoTagged(TAG, "Updating statusBar color")
        val window = activity.window
        // The translucent flag is cleared and the bar-background flag is set because
        // statusBarColor takes effect only with that flag combination.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
    }

    // Visibility
    @JvmStatic
    fun setVisibility(v: View?, state: Int) {
        v?.let {
            it.visibility = state
        }
    }

    fun setViewVisible(v: View?, state: Boolean) {
        // false maps to GONE rather than INVISIBLE, so the hidden view also gives up its layout
        // space.
        setVisibility(v, if (state) View.VISIBLE else View.GONE)
    }
}
