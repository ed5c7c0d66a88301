/*
 * Holds parsed cookie arrays in insertion order, plus login and language setters.
 */
package ellevex.android.utils

class CookieList {
    val cookies: MutableList<Array<String>> = ArrayList()

    fun setLogin(isLogin: Boolean) {
    }

    fun setLanguage(language: String) {
    }

    fun addCookie(rawCookieNameAndValue: Array<String>) = cookies.add(rawCookieNameAndValue)
}
