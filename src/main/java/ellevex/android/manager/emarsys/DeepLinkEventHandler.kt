package ellevex.android.manager.emarsys

import android.content.Context
import androidx.lifecycle.u
import org.json.JSONObject

class DeepLinkEventHandler : com.emarsys.mobileengage.api.event.a {

    val deepLinkUrl: u<String?> = u()

    override fun a(context: Context, eventName: String, payload: JSONObject?) {
        // Other event names are ignored. A payload without "url" makes getString throw
        // JSONException; a null payload passes null.
        if (eventName == "DeepLink") {
            deepLinkUrl.l(payload?.getString("url"))
        }
    }
}
