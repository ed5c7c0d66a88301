package ellevex.android.utils

/**
 * Utility for stripping browser-control query parameters from URLs.
 */
object UrlParamStripper {

    /**
     * Removes [param] from [url] in two passes:
     * 1. Every `&param` occurrence is removed.
     * 2. If the query then starts with `param`, it is removed, and the parameter after it, if any,
     *    takes its `?`.
     */
    private fun removeQueryParam(url: String, param: String): String {
        var result = url.replace("&$param", "")
        if (result.contains("?$param")) {
            // A query that begins with the parameter, such as "?browser=true&x=1", has nothing
            // removed in the first pass and ends up as "?x=1".
            result = result.replace("?$param&", "?").replace("?$param", "")
        }
        return result
    }

    /**
     * Strips both `nativeBrowser=true` and `browser=true` from [url].
     */
    fun stripBrowserParams(url: String): String {
        return removeQueryParam(removeQueryParam(url, "nativeBrowser=true"), "browser=true")
    }
}
