/*
 * Keeps app preferences in several key-value stores, each reached through its own PreferenceStore,
 * and mirrors the login flag into the shared AppState. Getters read a key with a fallback default,
 * setters write straight back, and counters are read, incremented and rewritten. The constructor
 * publishes itself and its state into companion statics, so isPlacedBetsCountListed works only
 * after an instance exists, and it reads the most recently built one. Login status is cached in
 * memory after its first read.
 */
package ellevex.android.utils

import java.util.Locale
import ellevex.android.app.AbstractApplication
import ellevex.android.core.utils.Logger
import ellevex.android.core.utils.RemoteConfig

class AppSettings(
        private val sharedPreferences: PreferenceStore,
        private val firebasePreferences: PreferenceStore,
        fingerprintPreferences: PreferenceStore,
        private val quickLoginPreferences: PreferenceStore,
        private val appRatingPreferences: PreferenceStore,
        private val state: AppState
) {

    /**
     * Null means not yet read: isUserLoggedIn fills it from storage once, and later calls return
     * the cached value without touching preferences.
     */
    private var loggedInCache: Boolean? = null

    init {
        // Overwrites any earlier instance, so the statics point at the last AppSettings
        // constructed.
        sInstance = this
        state.also { sState = it }
    }

    /**
     * Returns the stored flag, or false when it was never written. The nullable return type comes
     * from the cache field.
     */
    fun isUserLoggedIn(): Boolean? {
        if (loggedInCache == null) {
            loggedInCache = sharedPreferences.getBoolean("user_logged_in", false)
        }
        return loggedInCache
    }

    /**
     * Passing null only clears the cache, so the next isUserLoggedIn reloads from storage. A
     * non-null value updates the cache, storage and state.isLoggedIn together.
     */
    fun setUserLoggedIn(userLoggedIn: Boolean?) {
        this.loggedInCache = userLoggedIn
        userLoggedIn?.let { loggedIn ->
            sharedPreferences.putBoolean("user_logged_in", loggedIn)
            // The session state is what the presenters (fingerprint, customer card) read.
            state.isLoggedIn = loggedIn
        }
    }

    /**
     * Password, quick-login mode and username live in their own store. Unset keys give "" for
     * password and username and "none" for quick login.
     */
    fun getPassword(): String? {
        return quickLoginPreferences.getString("PASSWORD", "")
    }

    fun setPassword(password: String?) {
        quickLoginPreferences.putString("PASSWORD", password)
    }

    fun getQuickLogin(): String? {
        return quickLoginPreferences.getString("QUICK_LOGIN", "none")
    }

    fun setQuickLogin(quickLogin: String?) {
        quickLoginPreferences.putString("QUICK_LOGIN", quickLogin)
    }

    fun getUsername(): String? {
        return quickLoginPreferences.getString("USERNAME", "")
    }

    /**
     * Writes the flag that isDeShEnabled reads back. That getter defaults to true when the flag
     * was never set.
     */
    fun setDeShEnabled(deShEnabled: Boolean) {
        firebasePreferences.putBoolean("de_sh_enabled", deShEnabled)
    }

    fun setUsername(username: String?) {
        quickLoginPreferences.putString("USERNAME", username)
    }

    fun setWhitelistDeepLinks(whitelist: String) {
        Logger.logInfoTagged(TAG, "Set value for whitelist_deep_links: " + whitelist)
        firebasePreferences.putString("whitelist_deep_links", whitelist)
    }

    /**
     * Removing the key makes getPassword return its "" default again, and clearUsername does the
     * same for the username.
     */
    fun clearPassword() {
        quickLoginPreferences.remove("PASSWORD")
    }

    fun clearUsername() {
        quickLoginPreferences.remove("USERNAME")
    }

    fun getCasinoAppLaunchCount(): Int {
        return firebasePreferences.getInt("count_casino_app_launch", 0)
    }

    fun getPlacedBetsCount(): Int {
        return firebasePreferences.getInt("count_placed_bets", 0)
    }

    /**
     * Read-modify-write over the stored count: a stored 4 becomes 5, and an unset key starts from
     * 0, so the first call stores 1.
     */
    fun incrementCasinoAppLaunchCount() {
        Logger.logInfoTagged(TAG, "Incrementing value for: count_casino_app_launch")
        firebasePreferences.putInt(
                "count_casino_app_launch",
                getCasinoAppLaunchCount() + 1
        )
    }

    /**
     * Same pattern as the casino counter. onPageFinished calls this once per finished bet page
     * while the app is unrated, just before checking isPlacedBetsCountListed.
     */
    fun incrementPlacedBetsCount() {
        Logger.logInfoTagged(TAG, "Incrementing value for: count_placed_bets")
        firebasePreferences.putInt(
                "count_placed_bets",
                getPlacedBetsCount() + 1
        )
    }

    val dislikeCount: Int
        get() = appRatingPreferences.getInt("key_dislike_count", 0)

    /**
     * An unset or 0 count becomes 1, and each call adds exactly one.
     */
    fun incrementDislikeCount() {
        val count = dislikeCount
        appRatingPreferences.putInt("key_dislike_count", count + 1)
    }

    /**
     * Once true, onPageFinished stops counting bets and no longer shows the rate dialog.
     */
    fun setAppRated(isRated: Boolean) {
        Logger.logInfoTagged(TAG, "Set value for key_app_rated: " + isRated)
        appRatingPreferences.putBoolean("key_app_rated", isRated)
    }

    fun isAppRated(): Boolean {
        return appRatingPreferences.getBoolean("key_app_rated", false)
    }

    /**
     * Returns true if the country code is contained in the IP redirect CSV
     *
     * @param countryCode country code to look for
     * @return true if the country code is in the redirect CSV
     */
    fun isCountryInRedirectList(countryCode: String): Boolean {
        val ipRedirectCsv = getIpRedirectCountryCodes()
        var redirect = false
        // A null or empty CSV skips both the test and the log, so the result stays false.
        if (!ipRedirectCsv.isNullOrEmpty()) {
            // This is a case-insensitive substring search over the whole CSV text, not a per-entry
            // comparison: "de" is found in "AT,DE", and so is a fragment such as "t,d".
            redirect = ipRedirectCsv.contains(countryCode, ignoreCase = true)
            AndroidUtils.helpers.logWarning("Country code '$countryCode' is " + (if (redirect) "" else "NOT ") + "in redirect CSV $ipRedirectCsv")
        }
        return redirect
    }

    private fun getIpRedirectCountryCodes(): String? {
        // When the key was never written, RemoteConfig.Country.code is returned in place of the
        // CSV, so that single code counts as listed.
        val ipRedirectCsv = firebasePreferences.getString(
                "ip_redirect_country_codes",
                RemoteConfig.Country.code
        )
        AndroidUtils.helpers.logWarning("Get IP CSV:$ipRedirectCsv")
        return ipRedirectCsv
    }

    fun setFingerprintEnabled(fingerprintEnabled: Boolean) {
        Logger.logInfoTagged(TAG, "Set value for fingerprint_enabled: " + fingerprintEnabled)
        firebasePreferences.putBoolean(
                "fingerprint_enabled", fingerprintEnabled
        )
    }

    fun isPushNotificationsEnabled(): Boolean {
        val enabled = firebasePreferences.getBoolean("push_notifications_enabled", false)

        Logger.logInfoTagged(
                TAG,
                "Get value for push_notifications_enabled: " + enabled
        )
        return enabled
    }

    val frontEndLanguage: String?
        get() {
            // The device's current default locale supplies the fallback, so an unset value follows
            // the system language, for example "de" on a device set to German.
            val locale = Locale.getDefault()
            val frontendLanguage = sharedPreferences.getString(
                    "front_end_language",
                    locale.language
            )
            Logger.logInfoTagged(
                    TAG,
                    "get value for front_end_language: " + frontendLanguage
            )
            return frontendLanguage
        }

    fun setFrontEndLanguage(value: String) {
        Logger.logInfoTagged(TAG, "Set value for front_end_language: " + value)
        // Persists first and then applies the language to the running app, so a later
        // frontEndLanguage read matches what was applied.
        sharedPreferences.putString("front_end_language", value)
        // set application default Locale
        AbstractApplication.getInstance().setAppLanguage(value)
    }

    val isIdnowAutoSupport: Boolean
        get() {
            val enableFlag = sharedPreferences.getBoolean(
                    "idnow_auto_support",
                    false
            )
            Logger.logInfoTagged(
                    TAG,
                    "Get value for idnow_auto_support: " + enableFlag
            )
            return enableFlag
        }

    fun setIdnowAutoSupport(enable: Boolean) {
        Logger.logInfoTagged(TAG, "Set value for idnow_auto_support: " + enable)
        sharedPreferences.putBoolean("idnow_auto_support", enable)
    }


    /**
     * Defaults to true, unlike the other flags here, so it reads as enabled until
     * setDeShEnabled(false) is stored.
     */
    val isDeShEnabled: Boolean
        get() = firebasePreferences.getBoolean(
                "de_sh_enabled",
                true
        )


    /**
     * Overwrites the whole CSV. After this call, the RemoteConfig fallback in
     * getIpRedirectCountryCodes no longer applies.
     */
    fun setIpRedirectCountryCodes(ipRedirectCsv: String) {
        AndroidUtils.helpers.logWarning("Set IP CSV:$ipRedirectCsv")
        firebasePreferences.putString(
                "ip_redirect_country_codes", ipRedirectCsv
        )
    }

    companion object {
        private val TAG = AppSettings::class.java.simpleName

        /**
         * Both are filled by the init block. Reading them before any AppSettings is constructed
         * throws UninitializedPropertyAccessException.
         */
        private lateinit var sInstance: AppSettings
        private lateinit var sState: AppState

        /**
         * Reports whether a remote flag/feature is disabled
         *
         * @return always false
         */
        fun isFlagDisabled(): Boolean {
            return false
        }

        /**
         * True when the stored placed-bets count equals any integer parsed from redirectCsv (the review CSV). For
         * example, a list of 3 and 10 makes the 3rd and 10th bet trigger the dialog. Throws if no
         * AppSettings has been constructed yet, since the statics are lateinit.
         */
        val isPlacedBetsCountListed: Boolean
            get() {
                val placeBetsCount = sInstance.getPlacedBetsCount()
                val reviewCsv = sState.redirectCsv
                return AndroidUtils.helpers.parseIntList(reviewCsv)
                        .any { value -> placeBetsCount == value }

            }
    }
}
