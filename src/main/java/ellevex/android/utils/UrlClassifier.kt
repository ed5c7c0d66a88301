package ellevex.android.utils

import java.net.MalformedURLException
import java.net.URL
import ellevex.android.core.utils.Logger

object UrlClassifier {
    private val TAG = "b0"
    /**
     * Built as an anonymous ArrayList subclass filled in its init block; the entries are bare host
     * names.
     */
    private val ALLOWED_GAME_HOSTS
            = object: ArrayList<String>() {
            init {
                add("gamelaunch.everymatrix.com")
                add("acmebetem-static.casinomodule.example")
                add("mobile2.gameassists.co.uk")
                add("greentube.com")
                add("allianceservices.im")
                add("thunderkick.com")
                add("game.itsreal.live")
                add("acmebetem-game.casinomodule.example")
            }
        }

    /**
     * Checks if we know this url and and initiate specific processing
     */
    @JvmStatic
    fun isKnownUrl(url: String, state: AppState): Boolean
            = isAppIntent(url) || isPayUrl(url) || isPaypalUrl(url) || isFeedbackUrl(
            url) || isCasinoUrl(url) || isCasinoScheme(url) || isAndroidRedirect(
            url) || hasNativeBrowserFlag(url) || isKnownRemoteConfigRegEx(
            url, state) || matchesStateUrl(url, state)

    /**
     * Check, if url is an Intent
     */
    fun isAppIntent(url: String?) = url != null && (url.startsWith("acmebet") || url.startsWith("intent"))

    /**
     * Check, if url is an external casino game
     */
    fun isKnownCasinoGameUrl(url: String) :Boolean
    {
        val host = try {
            URL(url).host
        } catch (e: MalformedURLException) {
            null
        }
        val containsMatched = host != null && ALLOWED_GAME_HOSTS.any {
            // Matches the host exactly or as a subdomain, so cdn.thunderkick.com passes via
            // ".thunderkick.com". A host that merely ends in "thunderkick.com" without the dot
            // does not pass. A malformed URL leaves host null and returns false.
            host.equals(it, ignoreCase = true) || host.endsWith(".$it", ignoreCase = true)
        }
        Logger.logInfoTagged(TAG, ("««« isKnownCasinoGameUrl [url = ${url}] -> ${containsMatched}"))
        return containsMatched
    }

    /**
     * Searches for nativeBrowser or browser flag in url
     */
    private fun hasNativeBrowserFlag(url: String) = url.contains("nativeBrowser=true") || url.contains("browser=true")

    /**
     * Checks if url is a pay-page
     */
    private fun isPayUrl(url: String): Boolean {
        // Exact string equality, so any extra path, any query or a missing trailing slash fails.
        return ("http://www.acmebetpay.example/android/" == url
                || "https://www.acmebetpay.example/android/" == url)
    }

    /**
     * Checks if this is a casino url
     */
    private fun isCasinoUrl(url: String) = url.startsWith("https://m-casino.acmebet")

    /**
     * Checks if this url uses the casino app scheme
     */
    private fun isCasinoScheme(url: String?) = url != null && url.startsWith("acmebet-casino://")

    private fun isPaypalUrl(url: String): Boolean {
        // Exact matches only: a trailing slash or path on these origins returns false.
        return ("https://c.paypal.com" == url
                || "https://www.paypalobjects.com" == url
                || "https://phx.stats.paypal.com" == url
                || "https://b.stats.paypal.com" == url
                || "https://slc.stats.paypal.com" == url)
    }

    private fun isAndroidRedirect(url: String?): Boolean {
        return if (url != null) {
            try {
                val urlObject = URL(url)
                (isOwnHost(urlObject)
                        && hasRootPath(urlObject)
                        && hasAndroidRef(urlObject))
            } catch (e: MalformedURLException) {
                Logger.logWarningTagged("Acmebet", e.message)
                false
            }
        } else {
            false
        }
    }

    /**
     * Own host check
     */
    private fun isOwnHost(url: URL) = isOwnDomain(url) || isDevHost(url)

    /**
     * Own domain host check
     */
    private fun isOwnDomain(url: URL): Boolean {
        val host = url.host
        // Plain suffix tests on the host text, with no dot boundary required.
        return host.endsWith("acmebet.de.example") || host.endsWith("acmebet.com.example") || host.endsWith("acmebet.at.example")
    }

    private fun isDevHost(url: URL): Boolean {
        val host = url.host
        return host.endsWith("acmedev.de.example")
                || host.endsWith("acmedev.com.example")
                || host.endsWith("acmedev.at.example")
                || host.endsWith("aws.acmebetdev.de.example")
                || host.endsWith("aws.acmebetdev.com.example")
                || host.endsWith("aws.acmebetdev.at.example")
                || host.endsWith("devbox.local.example")
    }

    /**
     * Root path check which means no path
     */
    private fun hasRootPath(url: URL) = "/" == url.path

    /**
     * Android reference check
     */
    private fun hasAndroidRef(url: URL) = url.ref != null && "android" == url.ref

    /**
     * Exact equality with the referrer held in AppState.
     */
    private fun matchesStateUrl(url: String?, state: AppState) = url != null && url == state.referrer

    /**
     * Checks if this url matches with regular expression loaded
     * in the @see{AppState}
     */
    private fun isKnownRemoteConfigRegEx(url: String, state: AppState): Boolean {
        // state.deviceId is compiled as a regular expression on every call and may match anywhere
        // in the URL. A pattern that is not valid regex makes Regex throw PatternSyntaxException.
        val deviceId = state.deviceId
        val regEx = Regex(deviceId)
        val matched = regEx.containsMatchIn(url)
        // The result is logged twice, once at warning and once at info level.
        Logger.logWarningTagged("Acmebet", "Does $url match $deviceId ?: $matched")
        Logger.logInfoTagged(TAG, ("««« isKnownRemoteConfigRegEx [url = ${url}] -> ${matched}"))
        return matched
    }

    /**
     * Feedback url check
     */
    private fun isFeedbackUrl(url: String?) = url != null && url.contains("https://acmebet.getfeedback.example/")
}
