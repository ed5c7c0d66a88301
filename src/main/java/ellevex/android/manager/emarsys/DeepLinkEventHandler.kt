/*
 * Implements the Emarsys event callback: for events named "DeepLink" it posts the payload's "url"
 * string to a LiveData, and it ignores all other events.
 */
package ellevex.android.manager.emarsys

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.emarsys.mobileengage.api.event.EventHandler
import org.json.JSONObject

class DeepLinkEventHandler : EventHandler {

    val deepLinkUrl: MutableLiveData<String?> = MutableLiveData()

    override fun handleEvent(context: Context, eventName: String, payload: JSONObject?) {
        if (eventName == "DeepLink") {
            deepLinkUrl.postValue(payload?.getString("url"))
        }
    }
}
