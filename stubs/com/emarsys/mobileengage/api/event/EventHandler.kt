// Stand-in for EventHandler of the Emarsys CRM SDK, which no registry serves.
package com.emarsys.mobileengage.api.event

import android.content.Context
import org.json.JSONObject

interface EventHandler {
    fun handleEvent(context: Context, eventName: String, payload: JSONObject?)
}
