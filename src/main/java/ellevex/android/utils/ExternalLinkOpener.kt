/*
 * Opens a URL in another app through an ACTION_VIEW intent and reports success as a boolean. The
 * activity is started only when AndroidUtils finds one able to handle the intent.
 */
package ellevex.android.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import ellevex.android.core.utils.Logger

class ExternalLinkOpener(private val context: Context) {
    fun openExternally(url: String): Boolean {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        if(AndroidUtils.isIntentResolvable(intent, context)) {
            context.startActivity(intent)
             return true
        } else {
            Logger.logWarningTagged(TAG, "Can't resolve intent: ${intent.action}")
        }
        return false
    }

    companion object {
        private const val TAG = "j"
    }
}
