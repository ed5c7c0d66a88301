package ellevex.android.utils

/**
 * Keeps every value in memory only, so nothing here survives once this instance is gone. Session
 * values start as null and flags start as false until a setter runs.
 */
class AppSettings2 : AppState {

    override var jsessionId: String = ""
    override var slaveId: String = ""
    override var loginToken: String = ""
    /**
     * Default returned by redirectCsv until it is set.
     */
    override var redirectCsv: String = "5,10,20"
    /**
     * Starts as an empty string rather than null, so whitelist never returns null.
     */
    override var whitelist: String = ""
    override var isLoggedIn = false
    override var isCasinoFrontEnd = false
    override var isInMainView = false
    /**
     * Caches a number between reads (AndroidUtils.getGmsVersion keeps the Play services version here).
     */
    override var betCount = 0
    var ipRedirect: String? = null
    override var referrer: String = ""
    override var isIdnowSupportEnabled = false
    override var isPushEnabled = false
    override var isAppRated = false
    override var isDeShEnabled = false
    override var isDeepLinkEnabled = false
    override var isWebViewActive = false
    /**
     * The remote external-URL regex that UrlClassifier matches; until one is set, a pattern that
     * matches no URL (an empty pattern would send every link to the browser).
     */
    override var deviceId: String = "(?!)"
    /**
     * The value is not stored
     */
    override var languageCode: String
        get() = ""
        set(value) {}

    // The value is not stored
    override fun setPassword(password: String) {
    }

    var isFingerprintEnabled = false
}
