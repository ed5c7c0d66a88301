/*
 * Prepends one cookie to whatever the injected CookieManager already holds for a URL.
 * sCookieManager must be assigned before addCookie runs.
 */
package ellevex.android.utils

import android.annotation.SuppressLint
import android.webkit.CookieManager
import ellevex.android.core.utils.Logger

object CookieWriter {
    private val TAG = "g"
    @SuppressLint("StaticFieldLeak")
    lateinit var sCookieManager: CookieManager

    fun addCookie(key: String, value: String, url: String) {
        Logger.logInfoTagged(TAG, "Trying to add cookie[${key}] to url: $url")
        val alreadyExistingCookies = sCookieManager.getCookie(url)
        // A URL with no stored cookies is skipped. Otherwise an existing "a=1" plus key b and
        // value 2 becomes "b=2; a=1".
        if (alreadyExistingCookies == null) {
            Logger.logWarningTagged(TAG, "Cookie for url: $url is null. -- skip --")
        } else {
            val cookieStr = "${key}=$value; $alreadyExistingCookies"
            sCookieManager.setCookie(url, cookieStr)
            sCookieManager.flush()
        }
    }
}
