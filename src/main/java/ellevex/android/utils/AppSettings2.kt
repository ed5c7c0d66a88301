package ellevex.android.utils

/**
 * Keeps every value in memory only, so nothing here survives once this instance is gone. Session
 * values start as null and flags start as false until a setter runs.
 */
class AppSettings2 : AppState {

    private var jsessionId: String? = null
    private var slaveId: String? = null
    private var loginToken: String? = null
    /**
     * Default returned by getRedirectCsv until setRedirectCsv is called.
     */
    private var redirectCsv: String = "5,10,20"
    /**
     * Starts as an empty string rather than null, so getWhitelist never returns null.
     */
    private var whitelist: String = ""
    private var isLoggedIn = false
    private var isCasinoFrontEnd = false
    private var isCasinoMainview = false
    /**
     * Backs both setBetCount and getBetCount.
     */
    private var betLastErrorCode = 0
    private var ipRedirect: String? = null
    private var referrer: String? = null
    private var idnowSupport = false
    private var pushEnabled = false
    private var appRated = false
    private var webViewActive = false
    private var fingerprintEnabled = false

    override fun setJsessionId(jsessionId: String?) {
        this.jsessionId = jsessionId
    }

    override fun getJsessionId(): String? {
        return jsessionId
    }

    override fun setSlaveId(slaveId: String?) {
        this.slaveId = slaveId
    }

    override fun getSlaveId(): String? {
        return slaveId
    }

    override fun setLoginToken(token: String?) {
        this.loginToken = token
    }

    override fun getLoginToken(): String? {
        return loginToken
    }

    override fun setRedirectCsv(redirectCsv: String) {
        this.redirectCsv = redirectCsv
    }

    override fun getRedirectCsv(): String {
        return redirectCsv
    }

    override fun setWhitelist(whitelist: String) {
        this.whitelist = whitelist
    }

    override fun getWhitelist(): String {
        return whitelist
    }

    override fun setUserLoggedIn(isLoggedIn: Boolean) {
        this.isLoggedIn = isLoggedIn
    }

    override fun isLoggedIn(): Boolean {
        return isLoggedIn
    }

    override fun setCasinoFrontEnd(isCasinoFrontEnd: Boolean) {
        this.isCasinoFrontEnd = isCasinoFrontEnd
    }

    override fun isCasinoFrontEnd(): Boolean {
        return isCasinoFrontEnd
    }

    override fun setBetCount(betLastErrorCode: Int) {
        this.betLastErrorCode = betLastErrorCode
    }

    override fun getBetCount(): Int {
        return betLastErrorCode
    }

    override fun isInMainView(): Boolean {
        return isCasinoMainview
    }

    override fun setIpRedirect(ipRedirect: String?) {
        this.ipRedirect = ipRedirect
    }

    override fun getIpRedirect(): String? {
        return ipRedirect
    }

    // The value is not stored
    override fun setLanguageCode(languageCode: String) {
    }

    // The value is not stored
    override fun setPassword(password: String) {
    }

    override fun setReferrer(referrer: String?) {
        this.referrer = referrer
    }

    override fun getReferrer(): String? {
        return referrer
    }

    override fun setIdnowSupport(idnowSupport: Boolean) {
        this.idnowSupport = idnowSupport
    }

    override fun isIdnowSupportEnabled(): Boolean {
        return idnowSupport
    }

    override fun setPushEnabled(isPushEnabled: Boolean) {
        this.pushEnabled = isPushEnabled
    }

    override fun isPushEnabled(): Boolean {
        return pushEnabled
    }

    override fun isAppRated(): Boolean {
        return appRated
    }

    /**
     * The value stored here is what isAppRated returns.
     */
    override fun setDeShEnabled(appRated: Boolean) {
        this.appRated = appRated
    }

    /**
     * The value stored here is what isWebViewActive returns.
     */
    override fun setDeepLinkEnabled(webViewActive: Boolean) {
        this.webViewActive = webViewActive
    }

    override fun isWebViewActive(): Boolean {
        return webViewActive
    }

    // The value is not stored
    override fun setFingerprintEnabled(fingerprintEnabled: Boolean) {
    }

    override fun isFingerprintEnabled(): Boolean {
        return fingerprintEnabled
    }
}
