/*
 * Callback contract for receiving a page URL as a string.
 */
package ellevex.android.utils

interface PageUrlListener {
    fun onPageUrl(url: String)
}
