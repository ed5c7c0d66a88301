/*
 * Splits a raw cookie header into name/value arrays stored in a CookieList, forwarding login and
 * language cookies to its setters.
 */
package ellevex.android.utils

object CookieParser {
    @JvmStatic
    fun parse(rawCookie: String) = CookieList().apply {
        rawCookie.split(";")
            .map { it.trim { char -> char <= ' ' }.split("=").toTypedArray() }
            .forEach { cookieItem ->
                addCookie(cookieItem)
                when {
                    // Keys are matched case-insensitively; login counts as true for any value
                    // except "0".
                    cookieItem[0].equals("login", ignoreCase = true) -> setLogin("0" != cookieItem[1])
                    cookieItem[0].equals("language", ignoreCase = true) -> setLanguage(cookieItem[1])
                }
            }
    }

    fun getCookieByKey(rawCookie: String, key: String) = parse(rawCookie).cookies.find { key == it[0] }
}
