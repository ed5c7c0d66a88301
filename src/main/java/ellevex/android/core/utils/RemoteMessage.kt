/*
 * One locale and message pair that Gson maps from the JSON keys "locale" and "message"; missing
 * keys stay null.
 */
package ellevex.android.core.utils

import com.google.gson.annotations.SerializedName

data class RemoteMessage(
    @SerializedName("locale")
    val locale: String? = null,

    @SerializedName("message")
    val message: String? = null
)
