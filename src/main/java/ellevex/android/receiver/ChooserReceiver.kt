/*
 * Logs which share target the user picked from a system chooser by sending the chosen component,
 * as text, to the tracker as a "share_service" event.
 */
package ellevex.android.receiver

import android.content.Context
import android.content.Intent
import android.os.Bundle
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import ellevex.android.tracking.TrackingManager

@AndroidEntryPoint
class ChooserReceiver : Hilt_ChooserReceiver() {

    @Inject
    lateinit var analyticsEvents: TrackingManager

    override fun onReceive(context: Context, intent: Intent) {
        // The Hilt base injects fields here, so this must run before analyticsEvents is read.
        super.onReceive(context, intent)
        val bundle: Bundle? = intent.extras
        bundle?.let {
            val extrasParams = hashMapOf<String, String>()
            // A missing extra still gets tracked, as the string "null".
            extrasParams["share_service"] =
                it.get(Intent.EXTRA_CHOSEN_COMPONENT).toString()
            analyticsEvents.trackEventWithParams("share_service", extrasParams)
        }
    }
}
