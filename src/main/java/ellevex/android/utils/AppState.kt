package ellevex.android.utils

/**
 * Mutable session state shared by the WebView client and settings.
 * AppSettings.isPlacedBetsCountListed parses redirectCsv as a list of integers.
 */
interface AppState {

    var betCount: Int

    var jsessionId: String

    var slaveId: String

    var isDeepLinkEnabled: Boolean

    var isPushEnabled: Boolean

    var deviceId: String

    var referrer: String

    var isIdnowSupportEnabled: Boolean

    var isLoggedIn: Boolean

    fun setPassword(password: String)

    var languageCode: String

    var loginToken: String

    var isCasinoFrontEnd: Boolean

    var redirectCsv: String

    var isDeShEnabled: Boolean

    var isAppRated: Boolean

    var isInMainView: Boolean

    var whitelist: String

    var isWebViewActive: Boolean

    companion object
}
