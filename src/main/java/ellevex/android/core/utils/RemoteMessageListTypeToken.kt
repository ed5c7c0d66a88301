/*
 * Captures the generic type List<RemoteMessage> so Gson can parse JSON arrays into it.
 */
package ellevex.android.core.utils

import com.google.gson.reflect.TypeToken

class RemoteMessageListTypeToken : TypeToken<List<RemoteMessage>>()
